// Stand-in for the web pages of the game's passport server that the SDK shows in its web view
// (CometPassport's web-pages block): the user center, the help (bug report) page, the third-pay
// page, the "like" page, the TapTap forum and plain pages (/page/...). Each is a plain HTML page
// whose links are the comet:// commands that page gives the SDK. The pages signed with the app's
// sig (CometUtility.getSig) and the help page (its bug-report sig) are refused (403) when the sig
// is not the one the server makes from the query.
package com.soldevel.passport.host;

import static com.soldevel.passport.host.SignInHandlers.md5;

import java.util.Map;

public class PageHandlers implements PassportServer.Handler {

    private final String appKey;

    /** appKey: the key of the app the pages are for (the app's APPKEY). */
    public PageHandlers(String appKey) {
        this.appKey = appKey;
    }

    /** Registers the pages on server. */
    public static void register(PassportServer server, String appKey) {
        PageHandlers pages = new PageHandlers(appKey);
        for (String path : new String[]{"/usercenter/", "/bugreport/", "/thirdpay/", "/like/", "/taptap/", "/page/"}) {
            server.handle(path, pages);
        }
    }

    @Override
    public String answer(PassportServer.Call call) throws Exception {
        String page = call.path.substring(1, call.path.indexOf('/', 1) < 0 ? call.path.length() : call.path.indexOf('/', 1));
        String sig = page.equals("bugreport") ? md5(md5(call.param("appid") + "|" + call.param("svrid") + "|"
                + call.param("uid") + "|" + call.param("uname") + "|" + call.param("nickname") + "|BUG_REPORT_SALT")
                + call.param("time")) : appSig(call);
        if (!page.equals("page") && !page.equals("taptap") && !call.param("sig").equals(sig)) {
            call.status(403);
            return "<html><body>bad sig</body></html>";
        }
        StringBuilder html = new StringBuilder("<html><head><title>").append(page).append("</title></head><body>");
        for (String link : links(page, call)) {
            html.append("<a href=\"").append(link).append("\">").append(link).append("</a>\n");
        }
        return html.append("</body></html>").toString();
    }

    private static String[] links(String page, PassportServer.Call call) {
        switch (page) {
            case "usercenter":
                return new String[]{"comet://sdk_bind_phone?platform_uid=" + call.param("uid"), "comet://sdk_webview_terms",
                        "comet://sdk_request_storereview", "comet://switch_cafe_widget", "comet://sdk_web_game_quit",
                        "comet://sdk_webview_close"};
            case "bugreport":
                return new String[]{"comet://sdk_request_photos", "comet://sdk_question_callback", "comet://sdk_webview_close"};
            case "thirdpay":
                return new String[]{"comet://sdk_payment_callback", "comet://sdk_webview_close"};
            default:
                return new String[]{"comet://sdk_webview_close"};
        }
    }

    /** The app's sig (SignInHandlers.sig) of the query without its sig. */
    private String appSig(PassportServer.Call call) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : call.params.entrySet()) {
            if (!e.getKey().equals("sig")) {
                query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return SignInHandlers.sig(appKey, query.toString());
    }
}
