/*
 * Builds the course tab as a fragment. It loads the student's course list through APIManager and
 * turns each record into a tappable row that opens CourseDetailActivity. It also scans QR codes
 * that start check-in or interaction screens. Control moves through request codes: permission
 * requests 1 (coarse location) and 2 (camera) come back in onRequestPermissionsResult, while 101
 * (add course), 102 (enable Bluetooth) and 103 (make discoverable) come back in onActivityResult,
 * whose last branch handles scanner results. The fields checkInInfo, bluetoothAdapter and
 * haveBluetoothPermission carry state between these asynchronous steps.
 */
package cn.soltetro.smartclassroom.main;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.soltetro.smartclassroom.BaseFragment;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.course.AddCourseActivity;
import cn.soltetro.smartclassroom.course.CheckInActivity;
import cn.soltetro.smartclassroom.course.CourseDetailActivity;
import cn.soltetro.smartclassroom.course.InteractionActivity;
import cn.soltetro.smartclassroom.utils.DES3;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseActivity extends BaseFragment {

    /**
     * Holds one inflated row per course; addCourse only appends, so the list must be cleared
     * before each reload.
     */
    private LinearLayout courseListLL;
    private FrameLayout loading;
    private Context mContext;
    /**
     * Static, so the flag is shared by every instance of this fragment; it is set once location
     * permission is granted and gates the check-in path of a scan.
     */
    private static boolean haveBluetoothPermission;
    /**
     * Static and assigned only in openBluetoothAndToCheckIn; the 102 and 103 result branches read
     * it after the system Bluetooth dialogs return.
     */
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Keeps the info part of a type-0 QR code from the scan until the user confirms the Bluetooth
     * address in the dialog.
     */
    private String checkInInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_course, container, false);
        // Used as the context for dialogs, intents, permission checks and row inflation throughout
        // the fragment.
        mContext = root.getContext();

        //极光推送别名
        JPushInterface.setAlias(mContext,
                1,
                getSharedPreferences("studentID"));

        // The runtime check applies only on Android M and later; the answer to request code 1
        // arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            } else {
                haveBluetoothPermission = true;
            }
        }

        // initView also starts the first course-list load.
        initView(root);

        //x5内核初始化调用
        //非WIFI下也允许下载X5内核
        QbSdk.setDownloadWithoutWifi(true);
        // Both callbacks only log the outcome of initializing the X5 core; nothing else in this
        // fragment waits for them.
        QbSdk.initX5Environment(mContext, new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
                Log.e("CourseActivity", "========onCoreInitFinished===");
            }

            /**
             * 内核初始化结果回调
             */
            @Override
            public void onViewInitFinished(boolean b) {
                Log.e("CourseActivity", "x5初始化结果====" + b);
            }
        });


        // The listener only logs download and install progress of the X5 core.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.e("CourseActivity", "下载完成：" + i);
            }

            @Override
            public void onInstallFinish(int i) {
                Log.e("CourseActivity", "安装完成：" + i);
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.e("CourseActivity", "下载中：" + i);
            }
        });

        return root;
    }

    private void initView(View root) {
        Button addBtn = root.findViewById(R.id.addBtn);
        Button scanBtn = root.findViewById(R.id.scanBtn);
        loading = root.findViewById(R.id.loading);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(root.getContext(), AddCourseActivity.class);
                // Request code 101 lets onActivityResult reload the list when AddCourseActivity
                // returns.
                startActivityForResult(intent, 101);
            }
        });

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning runs only after the camera permission check; a missing permission is
                // requested first, and openScan then runs on a grant.
                requestCameraPermission();
            }
        });

        courseListLL = root.findViewById(R.id.courseListLL);
        getData();
    }

    /**
     * Shows the overlay, which zeroResponse or failureResponse hides, and sends the studentID and
     * token that LoginActivity stored.
     */
    private void getData() {
        loading.setVisibility(View.VISIBLE);
        APIManager.apiGetCourseList(getSharedPreferences("studentID"), getSharedPreferences("token"), this);
    }

    /**
     * The final parameters are captured by the row's click listener and passed to
     * CourseDetailActivity; time and place are used only to build the row text.
     */
    private void addCourse(
            final String timetableID,
            final String courseID,
            final String courseName,
            final String courseHours,
            final String courseCredit,
            final String teacherName,
            final String teacherTitle,
            String time,
            String place) {
        View courseItem = RelativeLayout.inflate(mContext, R.layout.layout_course_list, null);

        TextView courseNameTV = courseItem.findViewById(R.id.courseNameTV);
        TextView teacherNameTV = courseItem.findViewById(R.id.teacherNameTV);
        TextView dateTV = courseItem.findViewById(R.id.dateTV);
        TextView roomTV = courseItem.findViewById(R.id.roomTV);

        courseNameTV.setText(courseName);
        teacherNameTV.setText(teacherName);

        String timeText = "";
        String placeText = "";

        // Each comma-separated entry goes on its own line, e.g. "Mon 1-2,Wed 3-4" becomes "Mon
        // 1-2\nWed 3-4\n" with a trailing newline.
        String[] timeArray = time.split(",");
        for (int i = 0; i < timeArray.length; i++) {
            timeText = timeText + timeArray[i];
            timeText = timeText + "\n";
        }
        dateTV.setText(timeText);

        String[] placeArray = place.split(",");
        for (int i = 0; i < placeArray.length; i++) {
            placeText = placeText + placeArray[i];
            placeText = placeText + "\n";
        }
        roomTV.setText(placeText);

        // Rows are appended in the order zeroResponse delivers them.
        courseListLL.addView(courseItem);

        courseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseDetailActivity.class);
                intent.putExtra("timetableID", timetableID);
                intent.putExtra("courseID", courseID);
                intent.putExtra("courseName", courseName);
                intent.putExtra("courseHours", courseHours);
                intent.putExtra("courseCredit", courseCredit);
                intent.putExtra("teacherName", teacherName);
                intent.putExtra("teacherTitle", teacherTitle);
                startActivity(intent);
            }
        });
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        //未授权则申请相机权限
        if (mContext.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 routes the answer to the camera case of onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    2);
        } else {
            //打开扫描界面
            openScan();
        }
    }

    /**
     * 打开扫描界面
     */
    private void openScan() {
        // forSupportFragment makes the scanner deliver its result to this fragment's
        // onActivityResult rather than to the host activity.
        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);
        // 设置要扫描的条码类型，ONE_D_CODE_TYPES：一维码，QR_CODE：二维码
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        intentIntegrator.setPrompt("扫描无惑课堂二维码");
        intentIntegrator.setCameraId(0);  //选择摄像头
        intentIntegrator.setBeepEnabled(true);//扫描成功的「哔哔」声
        intentIntegrator.setOrientationLocked(false); //不锁定扫描方向
        // The scan result comes back through the final branch of onActivityResult, since it
        // matches none of the codes 101, 102 or 103.
        intentIntegrator.initiateScan();
    }

    /**
     * Dispatches on request code: 101 reloads courses, 102 and 103 continue the Bluetooth steps of
     * check-in, and anything else is treated as a possible scan result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 (Activity.RESULT_CANCELED) triggers the reload, and clearing the old
        // rows first keeps courses from appearing twice.
        if (requestCode == 101 && resultCode == 0) {
            courseListLL.removeAllViews();
            getData();
        } else if (requestCode == 102) {
            // The user's answer is read from the adapter's state rather than from resultCode; if
            // Bluetooth is now on, the next step asks for 300 seconds of discoverability under
            // request code 103.
            if (bluetoothAdapter.isEnabled()) {
                Intent discoverIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                // 设置持续时间
                discoverIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                startActivityForResult(discoverIntent, 103);
            } else {
                showToast("打开蓝牙失败！");
            }
        } else if (requestCode == 103) {
            // Check-in continues only if the device actually became connectable and discoverable.
            if (bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                String bluetoothMac = getSharedPreferences("bluetoothMAC");
                // A MAC that was never stored, or is empty, stops check-in before the dialog.
                if (bluetoothMac == null || bluetoothMac.equals("")) {
                    showToast("请先在<我的>蓝牙设置里上传蓝牙地址！");
                } else {
                    // "AA:BB:CC:DD:EE:FF" splits into 6 tokens and passes; only the count is
                    // checked, not the contents of each part.
                    StringTokenizer macST = new StringTokenizer(bluetoothMac, ":");
                    if (macST.countTokens() != 6) {
                        showToast("蓝牙地址有误，请重新上传！");
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                .setTitle("蓝牙地址是否正确？")
                                .setMessage(bluetoothMac)
                                .setNegativeButton("有误", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("正确", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The stored info must split on commas into exactly two
                                        // tokens, check-in ID then course name, e.g. "7,Math"; any
                                        // other count silently does nothing, so a course name
                                        // containing a comma cannot be checked in.
                                        StringTokenizer infoST = new StringTokenizer(checkInInfo, ",");
                                        if (infoST.countTokens() == 2) {

                                            //跳转签到
                                            String checkInID = infoST.nextToken();
                                            String courseName = infoST.nextToken();

                                            Intent intent = new Intent(mContext, CheckInActivity.class);
                                            intent.putExtra("checkInID", checkInID);
                                            intent.putExtra("courseName", courseName);
                                            startActivity(intent);
                                        }
                                    }
                                })
                                .create();
                        alertDialog.show();
                    }
                }
            } else {
                showToast("拒绝蓝牙被发现，将不能签到！");
            }
        } else {
            //处理扫码结果
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            //没有扫到结果时内容为null
            if (scanResult != null && scanResult.getContents() != null) {
                String str = scanResult.getContents();
                Log.e("二维码扫描到：", str);

                try {
                    // Any exception from decryption or from the steps below falls into the catch
                    // and shows the wrong-code toast.
                    String decryptedStr = DES3.decrypt(str);
                    Log.e("二维码解密：", decryptedStr);

                    // The decrypted text must have four '%'-separated parts: marker, type, info
                    // and verification, e.g. "wuhuo%1%42%exampleuser". StringTokenizer skips empty
                    // parts, so "wuhuo%%42%exampleuser" counts only 3 tokens and is rejected.
                    StringTokenizer stringTokenizer = new StringTokenizer(decryptedStr, "%");
                    if (stringTokenizer.countTokens() != 4) {
                        showToast("请扫描正确的无惑课堂二维码！");
                    } else {
                        String mainStr = stringTokenizer.nextToken();
                        String typeStr = stringTokenizer.nextToken();
                        String infoStr = stringTokenizer.nextToken();
                        String verificationStr = stringTokenizer.nextToken();
                        // The first and last parts must equal the two fixed literals; a correctly
                        // sized string with other values is rejected the same way.
                        if (!mainStr.equals("wuhuo") || !verificationStr.equals("exampleuser")) {
                            showToast("请扫描正确的无惑课堂二维码！");
                        } else {

                            // Type "0" is check-in: the info part is kept in checkInInfo and the
                            // Bluetooth steps begin.
                            if (typeStr.equals("0")) {
                                if (haveBluetoothPermission) {
                                    checkInInfo = infoStr;
                                    openBluetoothAndToCheckIn();
                                } else {
                                    // Here only the permission is requested, and the info is not
                                    // stored, so the code must be scanned again after the user
                                    // grants access.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                                    1);
                                        }
                                    }
                                }
                            } else if (typeStr.equals("1")) {
                                //互动

                                Intent intent = new Intent(mContext, InteractionActivity.class);
                                // For type "1" the info part is passed on unchanged as the
                                // interaction ID; any type other than "0" or "1" does nothing.
                                intent.putExtra("interactionID", infoStr);
                                startActivity(intent);
                            }
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                    showToast("请扫描正确的无惑课堂二维码！");
                }
            }
        }

    }

    /**
     * Takes the first step of check-in. If Bluetooth is off, it asks the user to enable it (code
     * 102), and the discoverability request follows later in onActivityResult; if it is already
     * on, it goes straight to the 300-second discoverability request (code 103). A device with no
     * adapter gets only a toast.
     */
    private void openBluetoothAndToCheckIn() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 102);
            } else {
                Intent discoverIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                // 设置持续时间
                discoverIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                startActivityForResult(discoverIntent, 103);
            }
        } else {
            Log.e("error", "no bluetooth device.");
            showToast("没有蓝牙设备！");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers no results.
        if (grantResults.length == 0) return;
        // Each request asks for a single permission, so only grantResults[0] is examined.
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The flag only enables later scans; the check-in code that triggered the
                    // request is not resumed.
                    haveBluetoothPermission = true;
                    showToast("授权成功！");
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showToast("拒绝授权使用蓝牙和定位，将不能签到！");
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The scan that was waiting on the camera grant starts right away.
                    openScan();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showToast("拒绝授权使用相机，将不能扫描二维码！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void zeroResponse(JSONArray jsonArray) {
        loading.setVisibility(View.GONE);
        try {
            int length = jsonArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                    // timetableID is read as an int and converted back to a String for the intent
                    // extra; a non-numeric value throws and lands in the catch.
                    int timetableID = jsonObject.getInt("timetableID");
                    String courseID = jsonObject.getString("courseID");
                    String courseName = jsonObject.getString("courseName");
                    String courseHours = jsonObject.getString("courseHours");
                    String courseCredit = jsonObject.getString("courseCredit");
                    String teacherName = jsonObject.getString("teacherName");
                    String teacherTitle = jsonObject.getString("teacherTitle");
                    String time = jsonObject.getString("time");
                    String place = jsonObject.getString("place");

                    addCourse(String.valueOf(timetableID), courseID, courseName,
                            courseHours, courseCredit, teacherName, teacherTitle,
                            time, place
                    );
                }
            } else {
                showToast("暂无课程，可以从右上角添加哦！");
            }
        } catch (Exception e) {
            showToast("数据处理出现异常！");
        }
    }

    @Override
    public void failureResponse() {
        loading.setVisibility(View.GONE);
    }
}
