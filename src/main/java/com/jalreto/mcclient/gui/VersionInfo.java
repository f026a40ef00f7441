/*
 * Holds the application's version string, build number and the about-dialog banner of each branded
 * product, and picks among them at run time. Every banner is built the same way: a product label,
 * a '#', VERSION, a space and a line break, then a notice text. getAboutText walks a fixed chain
 * of brand checks and product-name comparisons and returns the banner of the first match.
 * getVersionLabel combines VERSION and BUILD_NUMBER into a short label. Both methods fall back to
 * the MANUAL_BUILD text when the string they test contains an '@'. The class holds no mutable
 * state: every field is a constant.
 */
package com.jalreto.mcclient.gui;

import com.jalreto.util.CommonUtils;

/**
 * Each field is a static final String initialised from literals and VERSION, so Java treats it as
 * a compile-time constant and inlines it into the classes that read it. Those classes must be
 * recompiled whenever VERSION, BUILD_NUMBER or a banner text changes, or they keep showing the old
 * value.
 */
public final class VersionInfo
{
    /**
     *  Version of the application
     */
    public static final String VERSION = "4.3.4";

    /**
     * Generic banner
     */
    public static final String MC_CLIENT_BANNER = "MC Client #" + VERSION + " \n" +
                           "\u00A9 Copyright owned by Example Software Ltd and under license from its " +
                           "third party suppliers. Without limiting the foregoing, you are not " +
                           "permitted to use, copy, reproduce, distribute or publish any copyright " +
                           "except as permitted under license from Example Software Ltd.";

    /**
     * Mobile Client banner
     */
    public static final String MOBILE_CLIENT_BANNER = "Samplecom Mobile Client #" + VERSION + " \n" +
            "Copyright \u00A9 2014, Samplecom Inc.\n" +
            "All Rights Reserved.";

    /**
     * Forum FMC banner
     */
    public static final String FORUM_FMC_BANNER = "Forum 500-0 FMC #" + VERSION + " \n" +
                  "\u00A9 Copyright owned by Demo Networks Europe and under license from its " +
                  "third party suppliers.  Without limiting the foregoing, you are not " +
                  "permitted to use, copy, reproduce, distribute or publish any copyright " +
                  "except as permitted under license from Demo Networks Europe.";

    /**
     * Partner Client banner
     */
    public static final String PARTNER_CLIENT_BANNER = "Partnerco Client #" + VERSION + " \n" +
                           "\u00A9Copyright Solution provided by Partnerco under license from its " +
                           "third party suppliers. Without limiting the foregoing, you are not " +
                           "permitted to use, copy, reproduce, distribute or publish any copyright " +
                           "except as permitted under license from Partnerco.";

    /**
     * Cloud Client banner
     */
    public static final String CLOUD_CLIENT_BANNER = "Cloudtel Client #" + VERSION + " \n" +
            "\u00A9 Solution provided by Cloudtel GmbH under license from its " +
            "third party suppliers. Without limiting the foregoing, you are not " +
            "permitted to use, copy, reproduce, distribute or publish any copyright " +
            "except as permitted under license from Cloudtel GmbH.";

    /**
     * AnyWhere banner
     */
    public static final String ANYWHERE_BANNER = "Anywhere Mobile #" + VERSION + " \n" +
                                          "\u00A9 Solution provided by Callworks Group under " +
                                          "license from its third party suppliers. Without limiting " +
                                          "the foregoing, you are not permitted to use, copy, " +
                                          "reproduce, distribute or publish any copyright " +
                                          "except as permitted under license from " +
                                          "Callworks Group.";

    /**
     * Business vPBX banner
     */
    public static final String BUSINESS_VPBX_BANNER =
            "Business Dawnline vPBX #" + VERSION + " \n" +
                                          "\u00A9 Solution provided by Dawnline Telecom SA " +
                                          "under license from its third party suppliers. Without limiting " +
                                          "the foregoing, you are not permitted to use, copy, " +
                                          "reproduce, distribute or publish any copyright " +
                                          "except as permitted under license from " +
                                          "Dawnline Telecom SA.";

    /**
     * Comunicazione integrata banner
     */

    public static final String INTEGRATED_COMMUNICATION_BANNER =
            "Comunicazione Integrata #" + VERSION + " \n" +
            "\u00A9 Solution provided by Peninsula Carrier " +
                    "under license from its third party suppliers. Without limiting " +
                    "the foregoing, you are not permitted to use, copy, " +
                    "reproduce, distribute or publish any copyright " +
                    "except as permitted under license from " +
                    "Peninsula Carrier.";

    /**
     * AVC_One banner
     */
    public static final String AVC_ONE_BANNER = "AVC One #" + VERSION + " \n" +
                                          "\u00A9 Copyright owned by Example Software Ltd " +
                                          "and under license from its third party suppliers. Without limiting the foregoing, " +
                                          "you are not permitted to use, copy, reproduce, " +
                                          "distribute or publish any copyright except as " +
                                          "permitted under license from Example Software Ltd.";

    /**
     * maxiMOBILE banner
     */
    public static final String MAXI_BANNER = "Maxi Mobile #" + VERSION + " \n" +
                                          "\u00A9 Copyright owned by Example Software Ltd " +
                                          "and under license from its third party suppliers. Without limiting the foregoing, " +
                                          "you are not permitted to use, copy, reproduce, " +
                                          "distribute or publish any copyright except as " +
                                          "permitted under license from Example Software Ltd.";

    /**
     * Follows the same layout as the documented banners. With the current VERSION its first line
     * ends in '#4.3.4 ' followed by a line break, and the notice text starts on the next line.
     */
    public static final String MC_PHONE_BANNER = "an MC-Phone #" + VERSION + " \n" +
                                          "\u00A9 Copyright owned by Example Software Ltd and under " +
                                          "license from its third party suppliers. " +
                                          "Without limiting the foregoing, you are not " +
                                          "permitted to use, copy, reproduce, distribute " +
                                          "or publish any copyright except as permitted " +
                                          "under license from Example Software Ltd.";


    /**
     * Digital Phone banner
     */
    public static final String DIGITAL_PHONE_BANNER = "Digital Phone #" + VERSION + " \n" +
                                          "\u00A9 Solution provided by Globecarrier " +
                                          "under license from its third party suppliers. Without limiting the foregoing, " +
                                          "you are not permitted to use, copy, reproduce, " +
                                          "distribute or publish any copyright except as " +
                                          "permitted under license from Globecarrier.";

    /**
     *  Label shown for manual builds.
     */
    public static final String MANUAL_BUILD = "Manual Build";

    /**
     *  Build number of the application
     */
    public static final String BUILD_NUMBER = "4092";

    /**
     *  Build date of the application
     */
    public static final String BUILD_DATE = "Thu, January 08, 2015 09:43 CET";

    /**
     *  Returns the build version text that should be shown in the About 
     *  dialog.
     * 
     *  The banner of the current product is returned. If the banner
     *  contains an unreplaced '@' placeholder, the product name followed
     *  by the 'Manual Build' tag is returned instead.
     * 
     *  @return the build version text
     */
    public static String getAboutText()
    {
        // Every branch of the chain below assigns banner, including the final fallback, so it is
        // never null when the '@' check runs.
        String banner;
        // Order matters: the chain stops at the first check that holds, so if a brand check and a
        // later name comparison could both be true, the earlier branch wins. Two name comparisons
        // use equals and are case-sensitive, while the others ignore case. For example, a
        // productName differing only in letter case from an exact-match literal skips that branch
        // and, unless a later check holds, ends on 'Unknown version'. The branches calling
        // productName.equals require productName to be non-null, whereas those written as
        // literal.equalsIgnoreCase(productName) just evaluate to false for null.
        if (CommonUtils.isMobileClientBrand()) {
			// Return Mobile Client banner
			banner = MOBILE_CLIENT_BANNER;
		} else if (CommonUtils.isForumFmcBrand()){
			// return Forum FMC banner
			banner = FORUM_FMC_BANNER;
		} else if (MCClient.productName.equals("bMC Client"))
        {
            // Return Partner Client banner
            banner = PARTNER_CLIENT_BANNER;
        }
        else if (MCClient.productName.equals("MC Client"))
        {
            // Return MC banner
            banner = MC_CLIENT_BANNER;
        }
        else if (MCClient.productName.equalsIgnoreCase("nfonMobile"))
        {
            // Return Cloud Client banner
            banner = CLOUD_CLIENT_BANNER;
        }
        else if (CommonUtils.isBusinessVpbxBrand())
        {
            // Return Business vPBX banner
            banner = BUSINESS_VPBX_BANNER;
        } else if ("anywhereMobile".equalsIgnoreCase(MCClient.productName))
        {
            // Return Anywhere banner
            banner = ANYWHERE_BANNER;
        } else if ("telecomitalia".equalsIgnoreCase(MCClient.productName))
        {
        	// Return Comunicazione Integrata banner
        	banner = INTEGRATED_COMMUNICATION_BANNER;
        } else if (CommonUtils.isAvcOneBrand())
        {
            // Return AVC One banner
            banner = AVC_ONE_BANNER;
        }
        else if (CommonUtils.isMaxiMobileBrand())
        {
            // Return maxiMOBILE banner
            banner = MAXI_BANNER;
        }
        else if (CommonUtils.isMcPhoneBrand())
        {
            // Return MC-Phone banner
            banner = MC_PHONE_BANNER;
        }
        else if (CommonUtils.isDigitalPhoneBrand())
        {
            // Return Digital Phone banner
            banner = DIGITAL_PHONE_BANNER;
        }
        else
        {
            // Invalid or new product
            banner = "Unknown version";
        }

        // None of the banner constants above and not the 'Unknown version' fallback contain an
        // '@', so with them the banner is returned unchanged. The check only changes the result
        // for a banner string that does contain one.
        if(banner.contains("@"))
        {
            // The product name is prefixed here, unlike in getVersionLabel. For example, a
            // productName of 'Demo' would give 'Demo Manual Build', the single space coming from
            // the literal between the two parts.
            return MCClient.productName + " " + MANUAL_BUILD;
        }
        
        // Nothing is appended here: the banner already embeds VERSION in its first line, and
        // BUILD_NUMBER is not part of any banner, so the about text never shows the build number.
        return banner;
    }

	/**
	 * Returns a short version label that is the same for every brand and does not depend on
	 * productName.
	 */
	public static String getVersionLabel() {
		String label;		
		// Only VERSION is tested, not BUILD_NUMBER; with VERSION set to '4.3.4' the test is false
		// and the else branch runs.
		if(VERSION.contains("@"))
        {
            // The label is then just 'Manual Build', without the product name that getAboutText
            // puts in front.
            label = MANUAL_BUILD;
        }
        else
        {
        	// With the current constants this gives '4.3.4 (4092)': VERSION, a space, and
        	// BUILD_NUMBER in parentheses.
        	label = VERSION + " (" + BUILD_NUMBER + ")";
        }
		// Both branches assign label, so the result is never null.
		return label;
	}
}
