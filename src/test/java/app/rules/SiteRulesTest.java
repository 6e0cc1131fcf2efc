/*
 * Checks SiteRules against sample URLs: site detection, including null; tracking-host stubs,
 * including subdomains and look-alike hosts; and ad-image replacement by path folder, ad host,
 * extension and letter case.
 */
package app.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteRulesTest {

    @Test
    public void sitesAreToldApartAndNullIsNeither() {
        assertTrue(SiteRules.isCctvUrl("https://tv.cctv.com/live/cctv1/"));
        assertFalse(SiteRules.isCctvUrl("https://www.yangshipin.cn/#/tv/home"));
        assertTrue(SiteRules.isYspUrl("https://www.yangshipin.cn/#/tv/home"));
        assertFalse(SiteRules.isYspUrl("https://tv.cctv.com/live/cctv1/"));
        assertFalse(SiteRules.isCctvUrl(null));
        assertFalse(SiteRules.isYspUrl(null));
    }

    @Test
    public void stubRulesAnswerTrackingHostsAndTheirSubdomainsOnly() throws Exception {
        // A read() of -1 on the first call shows that the stub body is empty.
        assertEquals(-1, SiteRules.stubResponse("https://hm.baidu.com/hm.js?abc").getData().read());
        assertEquals(-1, SiteRules.stubResponse("https://www.googletagmanager.com/gtm.js").getData().read());
        // The listed name appears, but the host ends in example.org, so the suffix rule rejects
        // it.
        assertNull(SiteRules.stubResponse("https://nothm.baidu.com.example.org/hm.js"));
        assertNull(SiteRules.stubResponse("https://tv.cctv.com/live/cctv1/"));
        assertNull(SiteRules.stubResponse("about:blank"));
    }

    @Test
    public void localRulesAnswerAdImagesWithATransparentPixel() throws Exception {
        byte[] gif = new byte[64];
        // An upper-case extension and a query string still match, because the path is lowercased
        // and excludes the query.
        int length = SiteRules.localResponse("https://p.example.com/ad/x/banner.JPG?v=2").getData().read(gif);
        assertEquals(SiteRules.TRANSPARENT_GIF.length, length);
        assertArrayEquals("GIF89a".getBytes(), Arrays.copyOf(gif, 6));
        assertEquals("image/gif", SiteRules.localResponse("https://ad.doubleclick.net/pic/1.webp").getMimeType());
        // "/ads/" matches, but .js is not an image extension.
        assertNull(SiteRules.localResponse("https://p.example.com/ads/loader.js"));
        assertNull(SiteRules.localResponse("https://p.example.com/images/poster.jpg"));
        // "/ad.png" has no "/ad/" folder, and example.com is not an ad host.
        assertNull(SiteRules.localResponse("https://p.example.com/ad.png"));
    }
}
