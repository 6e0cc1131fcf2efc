/*
 * Classifies page URLs by site and builds canned responses that replace matching requests.
 * stubResponse answers a listed tracking host, or any subdomain of it, with an empty text body.
 * localResponse answers an image path that sits under an ad folder or on an ad host with the fixed
 * GIF bytes. Both return null when their rule does not match, so a caller can fall through to the
 * network, and both use onHost for host matching.
 */
package app.rules;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.ByteArrayInputStream;

/**
 * The request rules of the live views: which site a page belongs to, the stub rules that answer
 * tracking and analytics requests with nothing, and the local rules that answer ad images with a
 * transparent pixel.
 */
public final class SiteRules {
    // Tracking and analytics hosts, answered with an empty body.
    public static final String[] STUB_HOSTS = {"google-analytics.com", "googletagmanager.com", "hm.baidu.com", "cnzz.com", "umeng.com"};
    // Ad hosts, whose images are answered with TRANSPARENT_GIF.
    public static final String[] AD_HOSTS = {"doubleclick.net", "googlesyndication.com", "adservice.google.com", "gdt.qq.com"};
    // A 1x1 transparent GIF.
    public static final byte[] TRANSPARENT_GIF = {
            0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x01, 0x00, 0x01, 0x00, (byte) 0x80, 0x00, 0x00,
            0x00, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            0x21, (byte) 0xF9, 0x04, 0x01, 0x00, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00,
            0x02, 0x02, 0x44, 0x01, 0x00, 0x3B};

    /**
     * A plain substring test over the whole URL, so the site name may sit in the host, the path or
     * the query; null gives false.
     */
    public static boolean isCctvUrl(String url) {
        return url != null && url.contains("cctv.com");
    }

    public static boolean isYspUrl(String url) {
        return url != null && url.contains("yangshipin.cn");
    }

    public static WebResourceResponse stubResponse(String url) {
        if (!onHost(Uri.parse(url), STUB_HOSTS)) return null;
        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }

    public static WebResourceResponse localResponse(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null) return null;
        path = path.toLowerCase();
        boolean image = path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif") || path.endsWith(".webp");
        if (!image || !(path.contains("/ad/") || path.contains("/ads/") || onHost(uri, AD_HOSTS))) return null;
        return new WebResourceResponse("image/gif", null, new ByteArrayInputStream(TRANSPARENT_GIF));
    }

    // True when the URL's host is one of hosts or lies under one of them.
    private static boolean onHost(Uri uri, String[] hosts) {
        String host = uri.getHost();
        // A URL with no host, such as about:blank, matches nothing.
        if (host == null) return false;
        host = host.toLowerCase();
        for (String h : hosts) {
            if (host.equals(h) || host.endsWith("." + h)) return true;
        }
        return false;
    }
}
