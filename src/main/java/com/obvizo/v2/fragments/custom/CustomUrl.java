package com.obvizo.v2.fragments.custom;

/**
 * A custom section whose page is an url (default template GBModuleTypeCustomUrl): the section's url
 * in a web view, its links handled as in the shop section.
 */
public class CustomUrl extends CustomShopUrlClassic {

  public CustomUrl() {
  }

  public CustomUrl(String pSectionId, int pSubsectionIndex) {
    super(pSectionId, pSubsectionIndex);
  }
}
