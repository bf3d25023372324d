/*
 * Wraps each classroom server endpoint in a static method that builds the request and hands it to
 * the shared HTTP client. Every api method first gets a fresh time-stamped code from getCode and
 * puts the fixed role "1" into a RequestParams. Every call except login also adds the caller's
 * userID and token. Each then adds its own fields and builds a GET, POST or upload request on
 * URL_HOST plus one path field. Nothing is returned: CommonJsonCallback reads the reply and
 * reports to the DisposeDataListener passed in. The only state is static (the host, the key and
 * the path strings), and the shown code never reassigns it.
 */
package cn.soltetro.smartclassroom.api;

import cn.soltetro.smartclassroom.utils.Util;

import java.io.File;

/**
 * API管理器
 **/

public class APIManager {
    /**
     * Read once, when the class loads: the classroom.host system property if it is set, otherwise
     * the built-in default. Every request URL and getResourceURL's link start with it. The path
     * fields, which begin with "/", are appended with no separator, so a host ending in "/" would
     * produce a double slash.
     */
    private static String URL_HOST = System.getProperty("classroom.host", "http://www.classroom-api.example");
    //登陆
    private static String urlLogin = "/api/v1/user/login/v1.0";
    //注销
    private static String urlLogout = "/api/v1/user/logout/v1.0";
    //验证 API 代码
    private static String key = "YOUR_API_KEY";
    //修改密码
    private static String urlModifyPassword = "/api/v1/user/mpw/v1.0";
    //修改登录蓝牙
    private static String urlModifyBluetooth = "/api/v1/user/mbt/v1.0";
    //版本检测
    private static String urlCheckVersion = "/api/v1/version/v1.0";
    //添加反馈建议
    private static String urlAddFeedback = "/api/v1/feedback/v1.0";
    //蓝牙考勤确认
    private static String urlCheckInOnline = "/api/v1/checkin/son/v1.0";
    //获取课表课程列表
    private static String urlGetCourseList = "/api/v1/course/sc/v1.0";
    //获取课件列表
    private static String urlGetCourseResources = "/api/v1/course/cr/v1.0";
    //文件通用下载
    private static String urlDownloadFile = "/api/v1/file/d/v1.0";
    //获取预习情况
    private static String urlGetPreview = "/api/v1/course/pstask/v1.0";
    //更新预习情况
    private static String urlUpdatePreview = "/api/v1/course/pstask/v1.0";
    //获取作业情况
    private static String urlGetHomework = "/api/v1/course/hs/v1.0";
    //作业上传
    private static String urlUploadHomework = "/api/v1/file/uhw/v1.0";
    //获取随堂问答
    private static String urlGetInteraction = "/api/v1/course/is/v1.0";
    //提交随堂问答
    private static String urlUpdateInteraction = "/api/v1/course/is/v1.0";
    //获取课堂答疑
    private static String urlGetQuestionList = "/api/v1/course/qs/v1.0";
    //添加答疑
    private static String urlAddNewQuestion = "/api/v1/course/qs/v1.0";
    //上传头像
    private static String urlUploadAvatar = "/api/v1/file/ua/v1.0";
    //上传分享图片
    private static String urlUploadShareImage = "/api/v1/file/usp/v1.0";
    //添加课程
    private static String urlAddCourse = "/api/v1/course/sc/v1.0";
    //获取广场列表
    private static String urlGetSquareList = "/api/v1/square/list/v1.0";
    //添加分享
    private static String urlPublishNewShare = "/api/v1/square/publish/v1.0";
    //点赞与非点赞
    private static String urlThumbsUpOrNot = "/api/v1/square/mtn/v1.0";
    //发表投诉
    private static String urlComplaint = "/api/v1/square/com/v1.0";
    //删除分享
    private static String urlRemoveSquareMessage = "/api/v1/square/remove/v1.0";
    //课堂考勤统计
    private static String urlGetCheckInStatistic = "/api/v1/statistic/checkin/v1.0";
    //课堂预习统计
    private static String urlGetPreviewStatistic = "/api/v1/statistic/preview/v1.0";
    //课堂作业统计
    private static String urlGetHomeworkStatistic = "/api/v1/statistic/hw/v1.0";
    //课堂互动统计
    private static String urlGetInteractionStatistic = "/api/v1/statistic/ia/v1.0";

    //生成验证码
    private static String getCode() {
        // The code is the request time in milliseconds followed by the upper-cased Util.MD5 digest
        // of that same time joined to the key field. For example, at time T the digest input is
        // T's digits followed by key, and the result is T's digits followed by that digest. The
        // time is read on each call, so only calls made in the same millisecond get the same code.
        long currentTime = System.currentTimeMillis();
        String code = currentTime + Util.MD5(currentTime + key).toUpperCase();
        System.out.println("Code:" + code);
        return code;
    }

    /**
     * Builds a download link for one resource instead of sending a request. The values are
     * appended exactly as given, with no URL encoding. For example, userID 7, token t and
     * resourceID 9 give the host, then the download path, then
     * "?role=1&userID=7&token=t&resourceID=9&code=" and a fresh code.
     */
    public static String getResourceURL(String userID, String token, String resourceID) {
        String url = URL_HOST + urlDownloadFile;
        url = url + "?role=1";
        url = url + "&userID=";
        url = url + userID;
        url = url + "&token=";
        url = url + token;
        url = url + "&resourceID=";
        url = url + resourceID;
        url = url + "&code=";
        // getCode is called last, so the time inside the code is when the link was built, not when
        // it is later fetched.
        url = url + getCode();
        return url;
    }

    /**
     * Logs in by phone and password. It is the only call here that sends neither userID nor token.
     */
    public static void apiLogin(String phone, String password, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("phone", phone);
        // Hashed here, so callers pass the plain password and only its Util.MD5 digest is put in
        // the request.
        params.put("password", Util.MD5(password));
        // The same fixed "2" also goes out as type on version checks, and as clientType when
        // changing the password or Bluetooth address.
        params.put("type", "2");
        // Sent as a POST. The listener is wrapped in a DisposeDataHandle so that
        // CommonJsonCallback can deliver the outcome on the main thread.
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlLogin, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Posts userID and token to the logout path. Nothing is cleared on the device by this method.
     */
    public static void apiLogout(String userID, String token, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlLogout, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Both the old and the new password are hashed with Util.MD5 before sending, as apiLogin does,
     * so no plain password is put in the request.
     */
    public static void apiModifyPassword(String userID, String token, String oldPassword, String newPassword, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("clientType", "2");
        params.put("oldPassword", Util.MD5(oldPassword));
        params.put("newPassword", Util.MD5(newPassword));
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlModifyPassword, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Posts a new Bluetooth MAC address for the user. The address string is sent unchanged, so its
     * format is whatever the caller passes.
     */
    public static void apiModifyBluetooth(String userID, String token, String bluetoothMAC, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("clientType", "2");
        params.put("bluetoothMAC", bluetoothMAC);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlModifyBluetooth, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Version check sent as a GET with type "2". It carries no local version number, so any
     * comparison is left to whoever handles the reply.
     */
    public static void apiCheckVersion(String userID, String token, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        params.put("type", "2");
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlCheckVersion, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Posts free-text feedback with a contact string. Neither value is checked here, so empty text
     * is sent as it is.
     */
    public static void apiAddFeedback(String userID, String token, String feedback, String contact, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        params.put("feedback", feedback);
        params.put("contact", contact);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlAddFeedback, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Posts mac and checkinID together for a Bluetooth attendance confirmation. Both are sent
     * unchanged.
     */
    public static void apiCheckInOnline(String userID, String token, String mac, String checkinID, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        params.put("mac", mac);
        params.put("checkinID", checkinID);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlCheckInOnline, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * The same path serves apiAddCourse: this call reads it with GET, while that one writes to it
     * with POST.
     */
    public static void apiGetCourseList(String userID, String token, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetCourseList, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Reads the courseware of one timetable entry, chosen by timetableID.
     */
    public static void apiGetCourseResources(String userID, String token, String timetableID, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("timetableID", timetableID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetCourseResources, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Same path as apiUpdatePreview: GET here reads the preview task of a timetable entry, and
     * POST there records progress.
     */
    public static void apiGetPreview(String userID, String token, String timetableID, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("timetableID", timetableID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetPreview, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Records preview progress. previewID and previewSituationID pick the record, and howLong is
     * sent as the caller's string, with no unit or range check here.
     */
    public static void apiUpdatePreview(String userID, String token, String previewID, String previewSituationID, String howLong, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("previewID", previewID);
        params.put("previewSituationID", previewSituationID);
        params.put("howLong", howLong);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlUpdatePreview, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Reads the homework of one timetable entry by GET.
     */
    public static void apiGetHomework(String userID, String token, String timetableID, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("timetableID", timetableID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetHomework, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Uploads homework as one upload request that carries both the text fields and every file in
     * files. homeworkBankIDs is a single string, so any list of IDs must already be joined by the
     * caller.
     */
    public static void apiUploadHomework(String userID, String token, String homeworkID, String homeworkBankIDs, File[] files, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("homeworkID", homeworkID);
        params.put("homeworkBankIDs", homeworkBankIDs);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createUploadRequest(URL_HOST + urlUploadHomework, params, files), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Reads one in-class question by interactionID. The other course reads here select by
     * timetableID instead.
     */
    public static void apiGetInteraction(String userID, String token, String interactionID, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("interactionID", interactionID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetInteraction, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Submits an answer by POST to the same path that apiGetInteraction reads.
     */
    public static void apiUpdateInteraction(String userID, String token, String interactionID, String selects, String howLong, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("interactionID", interactionID);
        // The selects argument goes out under the key isRight, so the server receives whatever the
        // caller passed under that name.
        params.put("isRight", selects);
        params.put("howLong", howLong);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlUpdateInteraction, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Reads the question list of a timetable entry. apiAddNewQuestion posts to the same path.
     */
    public static void apiGetQuestionList(String userID, String token, String timetableID, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("timetableID", timetableID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetQuestionList, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Posts a new question text for the given timetable entry.
     */
    public static void apiAddNewQuestion(String userID, String token, String timetableID, String question, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("timetableID", timetableID);
        params.put("question", question);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlAddNewQuestion, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Wraps the single avatar file in a one-element array because createUploadRequest takes an
     * array. A null file still becomes an array holding null.
     */
    public static void apiUploadAvatar(String userID, String token, File file, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        File[] files = new File[]{file};
        CommonOkHttpClient.sendRequest(CommonRequest.createUploadRequest(URL_HOST + urlUploadAvatar, params, files), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Uploads one picture the same way apiUploadAvatar does, differing only in the path.
     */
    public static void apiUploadShareImage(String userID, String token, File file, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        File[] files = new File[]{file};
        CommonOkHttpClient.sendRequest(CommonRequest.createUploadRequest(URL_HOST + urlUploadShareImage, params, files), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Adds a course by courseID with a POST to the path that apiGetCourseList reads with GET.
     */
    public static void apiAddCourse(String userID, String token, String courseID, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("courseID", courseID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlAddCourse, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Pages through the square list. page is passed as a string and is not checked here, so its
     * starting value and range are decided by the server.
     */
    public static void apiGetSquareList(String userID, String token, String page,DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("page", page);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetSquareList, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Publishes a share: message and pictureID are both sent exactly as given.
     */
    public static void apiPublishNewShare(String userID, String token, String message, String pictureID, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("message", message);
        params.put("pictureID", pictureID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlPublishNewShare, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * This is the only shown call to the thumbs path, and it always sends type "0".
     */
    public static void apiThumbsUp(String userID, String token, String squareID, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("squareID", squareID);
        params.put("type", "0");
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlThumbsUpOrNot, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Posts squareID together with the caller's identity to the remove path.
     */
    public static void apiRemoveSquareMessage(String userID, String token, String squareID, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("squareID", squareID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(URL_HOST + urlRemoveSquareMessage, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Each of the four statistics reads sends only code, role, userID and token by GET. They
     * differ solely in path.
     */
    public static void apiGetCheckInStatistic(String userID, String token, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetCheckInStatistic, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    public static void apiGetPreviewStatistic(String userID, String token, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetPreviewStatistic, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    public static void apiGetHomeworkStatistic(String userID, String token, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetHomeworkStatistic, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }

    /**
     * Last of the four statistics reads, this one on the interaction statistics path.
     */
    public static void apiGetInteractionStatistic(String userID, String token, DisposeDataListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", getCode());
        params.put("role", "1");
        params.put("userID", userID);
        params.put("token", token);
        CommonOkHttpClient.sendRequest(CommonRequest.createGetRequest(URL_HOST + urlGetInteractionStatistic, params), new CommonJsonCallback(new DisposeDataHandle(listener)));
    }
}
