/*
 * Turns a section id into the screen fragment that displays it. The main entry point reads the
 * section's module type, template and service from Settings and dispatches on the module type to a
 * private helper per type. Each helper then chooses a concrete fragment by template, and most of
 * them fall back to a SoonAvailableFragment placeholder when the template is not handled. A second
 * entry point builds plugin sections from plain strings and a Properties bag instead of Settings.
 * Separate public factories build the login, QR reader, user list and not-authorized screens.
 * Every member is static and the only shared state is the log tag, so calls can be made in any
 * order and each call constructs a new fragment.
 */
package com.obvizo.v2.fragments;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.LoginTemplate;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.Service;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.fragments.about.AboutListClassic;
import com.obvizo.v2.fragments.about.AboutListImage;
import com.obvizo.v2.fragments.articles.ArticleListMinimal;
import com.obvizo.v2.fragments.articles.ArticleListPagerFragment;
import com.obvizo.v2.fragments.bookmark.BookmarkListClassic;
import com.obvizo.v2.fragments.contact.ContactListButtonFragment;
import com.obvizo.v2.fragments.contact.ContactListClassicFragment;
import com.obvizo.v2.fragments.custom.CustomClassic;
import com.obvizo.v2.fragments.custom.CustomShopUrlClassic;
import com.obvizo.v2.fragments.custom.CustomUrl;
import com.obvizo.v2.fragments.events.EventListMapPagerFragment;
import com.obvizo.v2.fragments.events.EventListPagerFragment;
import com.obvizo.v2.fragments.facebook.FacebookListCover;
import com.obvizo.v2.fragments.forms.FormsListClassic;
import com.obvizo.v2.fragments.live.LivePlusRadioClassic;
import com.obvizo.v2.fragments.live.LiveRadioClassic;
import com.obvizo.v2.fragments.live.LiveVideoClassic;
import com.obvizo.v2.fragments.map.MapSingle;
import com.obvizo.v2.fragments.map.MapboxListPagerFragment;
import com.obvizo.v2.fragments.map.MapsListPagerFragment;
import com.obvizo.v2.fragments.nodes.NodeListClassic;
import com.obvizo.v2.fragments.nodes.NodeListGrid;
import com.obvizo.v2.fragments.nodes.NodeListScratch;
import com.obvizo.v2.fragments.nodes.NodeListSlideshow;
import com.obvizo.v2.fragments.nodes.NodeListUneGrid;
import com.obvizo.v2.fragments.nodes.NodeListVisuels;
import com.obvizo.v2.fragments.other.TabbarRootOtherList;
import com.obvizo.v2.fragments.photos.PhotoListPagerFragment;
import com.obvizo.v2.fragments.profile.ProfileListClassic;
import com.obvizo.v2.fragments.qrcode.QRCodeReaderFragment;
import com.obvizo.v2.fragments.settings.SettingsListClassic;
import com.obvizo.v2.fragments.social.UserLoginFragment;
import com.obvizo.v2.fragments.social.UserLoginLongFragment;
import com.obvizo.v2.fragments.social.UserLoginShortFragment;
import com.obvizo.v2.fragments.social.UserLoginSocialFragment;
import com.obvizo.v2.fragments.social.UserNotAuthorizedClassicFragment;
import com.obvizo.v2.fragments.sound.SoundListPagerFragment;
import com.obvizo.v2.fragments.submit.SubmitListClassic;
import com.obvizo.v2.fragments.twitter.TwitterListPagerFragment;
import com.obvizo.v2.fragments.users.UsersListPagerFragment;
import com.obvizo.v2.fragments.video.VideoListPagerFragment;
import com.obvizo.v2.fragments.video.VideosListMinimal;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.util.Properties;

public class FragmentFactory {

    /**
     * Log tag holding the simple class name, shared by every log call in the factory.
     */
    private static final String TAG = FragmentFactory.class.getSimpleName();

    /**
     * The caller supplies the section id and a subsection index. The index is forwarded only to
     * helpers whose fragments accept one, such as the pagers and the custom, shop and bookmark
     * screens. Screens keyed by section alone ignore it.
     */
    public static SimpleNavbarFragment createSimpleNavbarFragment(String sectionId, int pSubsectionIndex, boolean showBackButton) {
        GBLog.d(TAG, "Section " + sectionId + " subsection " + pSubsectionIndex);

        SimpleNavbarFragment fragment;

        // The reserved id "others" is resolved before any Settings lookup, so it needs no section
        // configuration. Comparing from the constant side means a null sectionId takes the else
        // branch instead of throwing here.
        if ("others".equals(sectionId)) {
            fragment = new TabbarRootOtherList();
        } else {
            // A section id other than "others" must have a module type and a template in Settings.
            // Both values are dereferenced right away by toString and by the switch, so a null
            // from either lookup ends in a NullPointerException.
            ModuleType type = Settings.getGbsettingsSectionsType(sectionId);
            GBLog.i(TAG, "ModuleType " + type.toString());

            TemplateType template = Settings.getGbsettingsSectionsTemplate(sectionId);
            GBLog.i(TAG, "TemplateType " + template.toString());

            // The service value reaches only the SOUND and LIVE helpers. Every other branch
            // ignores it.
            Service service = Settings.getGbsettingsSectionsService(sectionId);

            // Dispatch by module type. The CUSTOM and PLUGIN branches also receive the type
            // itself, because the CustomClassic fragment they build takes it as a constructor
            // argument.
            switch (type){
                case ABOUT:
                    fragment = createAboutFragment(sectionId, template);
                    break;
                case ARTICLE:
                    fragment = createArticleFragment(sectionId, pSubsectionIndex, template);
                    break;
                case PHOTO:
                    fragment = createPhotoFragment(sectionId, pSubsectionIndex, template);
                    break;
                case VIDEO:
                    fragment = createVideoFragment(sectionId, pSubsectionIndex, template);
                    break;
                case TWITTER:
                    fragment = createTwitterFragment(sectionId, pSubsectionIndex, template);
                    break;
                case FACEBOOK:
                    fragment = createFacebookFragment(sectionId, pSubsectionIndex, template);
                    break;
                case MAP:
                    fragment = createMapFragment(sectionId, pSubsectionIndex, template);
                    break;
                case MAPS_DISTANT:
                    fragment = createMapsDistantFragment(sectionId, pSubsectionIndex, template);
                    break;
                case CONTACT:
                    fragment = createContactFragment(sectionId, template);
                    break;
                case SUBMIT:
                    fragment = createSubmitFragment(sectionId, template);
                    break;
                case SETTINGS:
                    fragment = createSettingsFragment(sectionId, template);
                    break;
                case SHOP:
                    fragment = createShopFragment(sectionId, pSubsectionIndex, template);
                    break;
                case SOUND:
                    fragment = createSoundFragment(sectionId, pSubsectionIndex, template, service);
                    break;
                case EVENT:
                    fragment = createEventFragment(sectionId, pSubsectionIndex, template);
                    break;
                case BOOKMARK:
                    fragment = createFavoritesFragment(sectionId, pSubsectionIndex, template);
                    break;
                case CUSTOM:
                    fragment = createCustomFragment(sectionId, pSubsectionIndex, template, type);
                    break;
                case PLUGIN:
                    fragment = createPluginFragment(sectionId, pSubsectionIndex, template, type);
                    break;
                case PROFILE:
                    fragment = createProfileFragment(sectionId, template);
                    break;
                case LIVE:
                    fragment = createLiveFragment(sectionId, template, service);
                    break;
                case NODE:
                    fragment = createNodeFragment(sectionId, template);
                    break;
                case FORM:
                    fragment = createFormFragment(sectionId, template);
                    break;

                case QRCODE:
                    fragment = createQRCodeReaderFragment(sectionId, template);
                    break;

                case USERLIST:
                    fragment = createUserlistFragment(sectionId, pSubsectionIndex, template);
                    break;

                // Any module type without a case here gets the placeholder screen and a logged
                // warning, so the app does not fail when the configuration holds an unsupported
                // type.
                default:
                    GBLog.w(TAG, "Cannot instanciate list TYPE for section" + sectionId);
                    fragment = new SoonAvailableFragment(sectionId);
                    break;
            }
        }
        return fragment;
    }

    /**
     * Builds plugin-created sections, whose type and template arrive as strings with a Properties
     * bag instead of coming from Settings. Only the type "live" is understood. The check uses
     * contentEquals, which is exact and case-sensitive and throws on a null type. For example,
     * type "live" with template "livePlus" yields LivePlusRadioClassic carrying the params, and
     * type "map" yields the placeholder.
     */
    public static SimpleNavbarFragment createSimpleNavbarFragmentWithParams(String pluginsectionId, String type, String templateType, Properties params){

        SimpleNavbarFragment t;

        if (type.contentEquals("live")){
            t = createLiveFragmentWithParams(pluginsectionId, templateType, params);
        } else {
            GBLog.w(TAG, "Cannot instanciate list TYPE for section " + type);
            t = new SoonAvailableFragment(pluginsectionId);
        }
        return t;
    }

    /**
     * A plugin section becomes a CustomClassic with a PluginParams whose access flags are all set
     * to true before construction. These cover location, media, alerts, sharing, authentication,
     * HTTP requests, push, modal and back navigation, reachability, reading and writing
     * preferences, section creation, the playing live section and the timezone offset. The last
     * two constructor arguments are passed as null.
     */
    private static SimpleNavbarFragment createPluginFragment(String sectionId, int pSubsectionIndex,TemplateType template, ModuleType type) {
        //instanciate a custom classic with the correct params
        CustomClassic.PluginParams params= new CustomClassic.PluginParams();
        params.LOCATION_ACCESS=true;
        params.MEDIA_ACCESS=true;
        params.ALERT_ACCESS=true;
        params.SHARE_ACCESS=true;
        params.AUTHENTICATE_ACCESS=true;
        params.HTTPREQUEST_ACCESS=true;
        params.NAVIGATION_PUSH_ACCESS=true;
        params.NAVIGATION_MODAL_ACCESS=true;
        params.NAVIGATION_BACK_ACCESS=true;
        params.GET_REACHABILITY_ACCESS=true;
        params.GET_PREFERENCES_ACCESS=true;
        params.SET_PREFERENCES_ACCESS=true;
        params.CREATE_SECTION_ACCESS=true;
        params.GET_PLAYING_LIVE_SECTION_ACCESS=true;
        params.GET_TIMEZONE_OFFSET=true;

        return new CustomClassic(sectionId,pSubsectionIndex,type,params,null,null);
    }

    /**
     * Special handling for the Customurl urlType
     */
    private static SimpleNavbarFragment createCustomFragment(String sectionId, int pSubsectionIndex, TemplateType template, ModuleType type) {
        // The choice rests on the section's default-template string from Settings, not on the
        // TemplateType enum. Only the exact literal "GBModuleTypeCustomUrl" selects CustomUrl. Any
        // other value, including null because equals is called on the constant, selects
        // CustomClassic with the module type.
        String defaultTemplate=Settings.getGbsettingsSectionsDefaulttemplate(sectionId);

        return "GBModuleTypeCustomUrl".equals(defaultTemplate)? new CustomUrl(sectionId, pSubsectionIndex) : new CustomClassic(sectionId, pSubsectionIndex,type);
    }

    private static SimpleNavbarFragment createShopFragment(String sectionId, int pSubsectionIndex, TemplateType template) {
        SimpleNavbarFragment t;
        // SHOP_LIST_CLASSIC is the only shop template handled, and it maps to
        // CustomShopUrlClassic. Every other template logs a warning and gets the placeholder.
        switch (template) {

            case SHOP_LIST_CLASSIC:
                t = new CustomShopUrlClassic(sectionId, pSubsectionIndex);
                break;

            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }

    private static SimpleNavbarFragment createEventFragment(String sectionId, int pSubsectionIndex, TemplateType template) {
        SimpleNavbarFragment t;
        // Two agenda templates are handled. AGENDA_LIST_MAP_EXPANDABLE selects
        // EventListMapPagerFragment and AGENDA_LIST_EXPANDABLE selects EventListPagerFragment, and
        // both receive the template. Every other template gets the placeholder.
        switch (template) {

            case AGENDA_LIST_MAP_EXPANDABLE:
                t =  new EventListMapPagerFragment(sectionId, pSubsectionIndex, template);
                break;

            case AGENDA_LIST_EXPANDABLE:
                t =  new EventListPagerFragment(sectionId, pSubsectionIndex, template);
                break;

            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }

    private static SimpleNavbarFragment createFacebookFragment(String sectionId, int pSubsectionIndex, TemplateType template) {
        SimpleNavbarFragment t;
        // FACEBOOK_LIST_COVER is the only Facebook template handled, and it builds
        // FacebookListCover from the section and subsection index.
        switch (template) {

            case FACEBOOK_LIST_COVER:
                t =   new FacebookListCover(sectionId, pSubsectionIndex);
                break;

            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }





    /**
     * No template check is made here. Every Twitter section gets TwitterListPagerFragment, with
     * the template forwarded to it unchanged.
     */
    private static SimpleNavbarFragment createTwitterFragment(String sectionId, int pSubsectionIndex, TemplateType template) {


        return new TwitterListPagerFragment(sectionId, pSubsectionIndex, template);
    }





    private static SimpleNavbarFragment createVideoFragment(String sectionId, int pSubsectionIndex, TemplateType template) {
        SimpleNavbarFragment t;
        // The video and article minimal templates are grouped so that a VIDEO section configured
        // with an ARTICLE_LIST_MINIMAL_* template still gets VideosListMinimal. Templates ending
        // in PHOTOS map to MinimalMode.PICTURE and templates ending in COLOR map to
        // MinimalMode.COLOR.
        switch (template) {

            case VIDEO_LIST_MINIMAL_PHOTOS:
            case ARTICLE_LIST_MINIMAL_PHOTOS:
                t =   new VideosListMinimal(sectionId, pSubsectionIndex, CommonConstants.MinimalMode.PICTURE);
                break;

            case VIDEO_LIST_MINIMAL_COLOR:
            case ARTICLE_LIST_MINIMAL_COLOR:
                t =   new VideosListMinimal(sectionId, pSubsectionIndex, CommonConstants.MinimalMode.COLOR);
                break;

            // Any other video template gets VideoListPagerFragment with the template forwarded,
            // not the placeholder. The warning is logged on this path as well.
            default:
                GBLog.w(TAG, "Video Pager Multicat fragment");
                t =   new VideoListPagerFragment(sectionId, pSubsectionIndex, template);
                break;
        }


        return t;
    }

    /**
     * Every photo template builds PhotoListPagerFragment, which receives the template.
     */
    private static SimpleNavbarFragment createPhotoFragment(String sectionId, int pSubsectionIndex,TemplateType template) {


        return new PhotoListPagerFragment(sectionId, pSubsectionIndex, template);
    }

    private static SimpleNavbarFragment createArticleFragment(String sectionId, int pSubsectionIndex, TemplateType template) {
        SimpleNavbarFragment t;
        // ARTICLE_LIST_MINIMAL_PHOTOS maps to MinimalMode.PICTURE and ARTICLE_LIST_MINIMAL_COLOR
        // maps to MinimalMode.COLOR. MAP_LIST_CLASSIC on an article section builds MapSingle from
        // the section id alone.
        switch (template) {


            case ARTICLE_LIST_MINIMAL_PHOTOS:
                t =   new ArticleListMinimal(sectionId, pSubsectionIndex, CommonConstants.MinimalMode.PICTURE);
                break;
            case ARTICLE_LIST_MINIMAL_COLOR:
                t =   new ArticleListMinimal(sectionId, pSubsectionIndex, CommonConstants.MinimalMode.COLOR);
                break;

            case MAP_LIST_CLASSIC:
                t = new MapSingle(sectionId);
                break;

            // Unlike most helpers, unmatched article templates still get a real list,
            // ArticleListPagerFragment with the template forwarded, after a warning is logged.
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t =   new ArticleListPagerFragment(sectionId, pSubsectionIndex, template);
                break;
        }


        return t;
    }


    private static SimpleNavbarFragment createMapFragment(String sectionId, int pSubsectionIndex, TemplateType template) {
        SimpleNavbarFragment t;
        // MAP_LIST_CLASSIC is the only template handled for single maps, and it builds MapSingle
        // from the section id only. Every other template gets the placeholder.
        switch (template) {


            case MAP_LIST_CLASSIC:
                t = new MapSingle(sectionId);
                break;

            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }



    private static SimpleNavbarFragment createMapsDistantFragment(String sectionId, int pSubsectionIndex, TemplateType template) {
        SimpleNavbarFragment t;
        switch (template) {


            //Mapbox when enabled and configured, otherwise the default maps list
            case MAP_LIST_CLASSIC:
            case MAP_LIST_GRID:
                // The && short-circuits, so the Mapbox constants are checked only when the
                // section's flag is on. For example, a section with the flag on but an access
                // token that fails Utils.areStringValid takes the else branch and gets
                // MapsListPagerFragment. Both pager classes receive the same section, index and
                // template.
                if (Settings.getGbsettingsSectionsMapboxenabled(sectionId) && Utils.areStringValid(CommonConstants.MAPBOX_ID, CommonConstants.MAPBOX_ACCESSTOKEN)){
                    t = new MapboxListPagerFragment(sectionId, pSubsectionIndex, template);
                } else {
                    t = new MapsListPagerFragment(sectionId, pSubsectionIndex, template);
                }

                break;


            // Distant-map templates other than classic and grid get the placeholder.
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }
    private static SimpleNavbarFragment createAboutFragment(String sectionId, TemplateType template) {
        SimpleNavbarFragment t;
        // ABOUT_LIST_CLASSIC builds AboutListClassic. The two banner templates share
        // AboutListImage, so they differ only through the section's own settings. Every other
        // template gets the placeholder.
        switch (template) {

            case ABOUT_LIST_CLASSIC:
                t =   new AboutListClassic(sectionId);
                break;

            case ABOUT_LIST_BANNER:
            case ABOUT_LIST_BANNER_TITLE:
                t =   new AboutListImage(sectionId);
                break;
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }

    private static SimpleNavbarFragment createSubmitFragment(String sectionId, TemplateType template) {
        SimpleNavbarFragment t;
        // SUBMIT_LIST_CLASSIC is the only submit template handled. Every other template logs a
        // warning and gets the placeholder.
        switch (template) {

            case SUBMIT_LIST_CLASSIC:
                t =   new SubmitListClassic(sectionId);
                break;
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }

    private static SimpleNavbarFragment createContactFragment(String sectionId, TemplateType template) {
        SimpleNavbarFragment t;
        // CONTACT_LIST_CLASSIC builds ContactListClassicFragment and CONTACT_LIST_BUTTON builds
        // ContactListButtonFragment, both keyed by section id.
        switch (template) {

            case CONTACT_LIST_CLASSIC:
                t =   new ContactListClassicFragment(sectionId);
                break;
            case CONTACT_LIST_BUTTON:
                t =   new ContactListButtonFragment(sectionId);
                break;

            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }

    private static SimpleNavbarFragment createSettingsFragment(String sectionId, TemplateType template) {
        SimpleNavbarFragment t;
        // SETTINGS_LIST_CLASSIC is the only settings template handled. Every other template gets
        // the placeholder.
        switch (template) {

            case SETTINGS_LIST_CLASSIC:
                t =   new SettingsListClassic(sectionId);
                break;
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }

    private static SimpleNavbarFragment createProfileFragment(String sectionId, TemplateType template){
        SimpleNavbarFragment t;
        // Both branches build ProfileListClassic, so a profile section gets that screen whatever
        // its template and never gets the placeholder.
        switch(template){

            case PROFILE_CLASSIC:
                t = new ProfileListClassic(sectionId);
                break;
            default:
                t = new ProfileListClassic(sectionId);
                break;
        }
        return t;
    }

    /**
     * Every sound template builds SoundListPagerFragment. Only the section id, subsection index
     * and template are passed to its constructor.
     */
    private static SimpleNavbarFragment createSoundFragment(String sectionId, int pSubsectionIndex,TemplateType template, Service service) {
        return new SoundListPagerFragment(sectionId, pSubsectionIndex, template);
    }

    private static SimpleNavbarFragment createFavoritesFragment(String sectionId, int pSubsectionIndex,TemplateType template) {
        SimpleNavbarFragment t;
        // BOOKMARK_LIST_CLASSIC builds BookmarkListClassic with the subsection index. Every other
        // template gets the placeholder.
        switch (template) {

            case BOOKMARK_LIST_CLASSIC:
                t =   new BookmarkListClassic(sectionId, pSubsectionIndex);
                break;
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }

    private static SimpleNavbarFragment createLiveFragment(String sectionId, TemplateType template, Service service) {
        SimpleNavbarFragment t;
        switch (template) {

            case LIVE_LIST_CLASSIC:

                // For the classic live template, the service picks the player: LIVERADIO gives
                // LiveRadioClassic, LIVEPLUS gives LivePlusRadioClassic and LIVEVIDEO gives
                // LiveVideoClassic. Any other service, including null, falls back to
                // LiveRadioClassic. The enum comparisons use ==, so a null service does not throw.
                if(service == Service.LIVERADIO)
                    t = new LiveRadioClassic(sectionId);
                else if(service == Service.LIVEPLUS)
                    t = new LivePlusRadioClassic(sectionId);
                else if(service == Service.LIVEVIDEO)
                    t = new LiveVideoClassic(sectionId);
                else
                    t = new LiveRadioClassic(sectionId);
                break;
            // LIVE_LIST_PLUS always yields LivePlusRadioClassic, whatever the service.
            case LIVE_LIST_PLUS:
                t = new LivePlusRadioClassic(sectionId);
                break;
            default:
                GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
                t = new SoonAvailableFragment(sectionId);
                break;
        }


        return t;
    }

    /**
     * Only the exact, case-sensitive template "livePlus" builds LivePlusRadioClassic, using the
     * constructor that takes the Properties bag. Any other string gets the placeholder, and a null
     * template throws from contentEquals.
     */
    private static SimpleNavbarFragment createLiveFragmentWithParams(String sectionId,String template, Properties params) {
        SimpleNavbarFragment t;
        if (template.contentEquals("livePlus"))
            t = new LivePlusRadioClassic(sectionId, params);
        else {
            GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
            t = new SoonAvailableFragment(sectionId);
        }

        return t;
    }

    private static SimpleNavbarFragment createNodeFragment(String sectionId, TemplateType template){
        // The call to toString needs a non-null template, so a null throws here before the switch
        // is reached.
        GBLog.i(TAG, "TemplateType " + template.toString() + " sectionId " + sectionId);

        SimpleNavbarFragment t;
        // The four list families each come in a plain and a _COLOR variant. They share one class,
        // and the boolean argument is true only for the _COLOR variant, so NODE_LIST_GRID_COLOR
        // gives a NodeListGrid built with true. The slideshow and scratch templates take the
        // section id alone.
        switch (template) {

            case NODE_LIST_VISUELS:
                t =   new NodeListVisuels(sectionId, false);
                break;
            case NODE_LIST_VISUELS_COLOR:
                t =   new NodeListVisuels(sectionId, true);
                break;
            case NODE_LIST_UNE_GRID:
                t =   new NodeListUneGrid(sectionId, false);
                break;
            case NODE_LIST_UNE_GRID_COLOR:
                t =   new NodeListUneGrid(sectionId, true);
                break;
            case NODE_LIST_GRID:
                t =  new NodeListGrid(sectionId, false);
                break;
            case NODE_LIST_GRID_COLOR:
                t =  new NodeListGrid(sectionId, true);
                break;
            case NODE_LIST_CLASSIC:
                t =  new NodeListClassic(sectionId, false);
                break;
            case NODE_LIST_CLASSIC_COLOR:
                t =  new NodeListClassic(sectionId, true);
                break;
            case NODE_LIST_SLIDESHOW:
                t =  new NodeListSlideshow(sectionId);
                break;
            case NODE_LIST_SCRATCH:
                t =  new NodeListScratch(sectionId);
                break;

            // Unmatched node templates get the placeholder without the warning that the other
            // helpers log.
            default:
                t = new SoonAvailableFragment(sectionId);
                break;
        }

        return t;
    }

    private static SimpleNavbarFragment createFormFragment(String sectionId, TemplateType template){
        GBLog.i(TAG, "TemplateType " + template.toString() + " sectionId " + sectionId);

        // Every form template yields FormsListClassic. The template is read only by the log line
        // above.
        SimpleNavbarFragment t = new FormsListClassic(sectionId);

        return t;
    }

    /**
     * The login screen follows the app-wide login template from Settings, not a per-section
     * setting. The section id, listener and navbar flag are passed to the chosen fragment
     * unchanged.
     */
    public static SimpleNavbarFragment createLoginFragment(String sectionId, UserLoginFragment.GBUserApiLoginListener loginListener, boolean showFragmentNavbar) {

        LoginTemplate template = Settings.getGbsettingsLoginTemplate();

        GBLog.i(TAG, "TemplateType " + template.toString() + " sectionId " + sectionId);

        SimpleNavbarFragment t;
        switch (template) {

            case LONG:
                t =  new UserLoginLongFragment(sectionId, loginListener, showFragmentNavbar);
                break;
            case SHORT:
                t =  new UserLoginShortFragment(sectionId, loginListener, showFragmentNavbar);
                break;
            case SOCIAL:
                t =  new UserLoginSocialFragment(sectionId, loginListener, showFragmentNavbar);
                break;

            // Any login template other than LONG, SHORT or SOCIAL falls back to the long form, so
            // a login screen is always produced and never the placeholder.
            default:
                t = new UserLoginLongFragment(sectionId, loginListener, showFragmentNavbar);
                break;
        }

        return t;
    }

    /**
     * Public so it can be called outside the type dispatch. The template is ignored, and every
     * call builds a QRCodeReaderFragment keyed by section id.
     */
    public static SimpleNavbarFragment createQRCodeReaderFragment(String sectionId, TemplateType template) {

        return new QRCodeReaderFragment(sectionId);
    }

    /**
     * Every user list template builds UsersListPagerFragment, which receives the subsection index
     * and the template.
     */
    public static SimpleNavbarFragment createUserlistFragment(String sectionId, int subsectionIndex, TemplateType template) {

        return new UsersListPagerFragment(sectionId, subsectionIndex, template);
    }

    /**
     * Settings is not consulted here. The not-authorized screen is built directly, with the
     * section id, the navbar flag and the logout listener forwarded unchanged.
     */
    public static SimpleNavbarFragment createNotAuthorizedFragmentNavbarFragment(String sectionId, boolean showFragmentNavbar, UserNotAuthorizedClassicFragment.NotAuthorizedLogoutListener notAuthorizedLogoutListener) {

        return new UserNotAuthorizedClassicFragment(sectionId, showFragmentNavbar, notAuthorizedLogoutListener);
    }

}
