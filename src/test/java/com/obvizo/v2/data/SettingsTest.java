/*
 * Checks how Settings reads its values: the file shipped in the assets, getters on a given JSON
 * string, and the answers for unknown or absent entries. Each test loads its own settings before
 * it reads them.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.RootType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void shippedFileGivesTheRootAndTheSections() {
		assertTrue(Settings.loadFromAssets());
		assertEquals(RootType.SWIPE, Settings.getGbsettingsRootType());
		assertEquals(ModuleType.ARTICLE, Settings.getGbsettingsSectionsType("articles"));
		assertEquals("News", Settings.getGbsettingsSectionsTitle("articles"));
	}

	@Test
	public void getterNameLeadsToItsPlaceWithTheSectionId() throws Exception {
		// Getter names follow the JSON path under gbsettings: LoginBackgroundcolor reads
		// login.backgroundcolor, and "#FF0000" comes back as the ARGB int 0xFFFF0000; section
		// getters take the section id.
		Settings.loadSettings("{\"gbsettings\":{\"login\":{\"backgroundcolor\":\"#FF0000\"},"
				+ "\"sections\":{\"s1\":{\"margin\":{\"top\":12}},\"s2\":{\"margin\":{\"top\":3}}}}}");
		assertEquals(0xFFFF0000, Settings.getGbsettingsLoginBackgroundcolor());
		assertEquals(12, Settings.getGbsettingsSectionsMarginTop("s1", false));
		assertEquals(3, Settings.getGbsettingsSectionsMarginTop("s2", false));
	}

	@Test
	public void unknownOrAbsentValuesGiveNeutralAnswers() throws Exception {
		// Type names that the enums do not know map to UNKNOWN instead of failing.
		Settings.loadSettings("{\"gbsettings\":{\"root\":{\"type\":\"CAROUSEL\"},\"sections\":{\"s1\":{\"type\":\"HOLOGRAM\"}}}}");
		assertEquals(RootType.UNKNOWN, Settings.getGbsettingsRootType());
		assertEquals(ModuleType.UNKNOWN, Settings.getGbsettingsSectionsType("s1"));
		assertEquals("", Settings.getGbsettingsSectionsTitle("absent"));
		assertEquals(0, Settings.getGbsettingsSectionsMarginTop("absent", true));
		// No isrestricted entry in this JSON gives false.
		assertFalse(Settings.getGbsettingsIsrestricted());
	}
}
