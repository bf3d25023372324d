/*
 * Shows a paged feed of shared messages with pull-to-refresh, posting, full-size pictures,
 * thumbs-up and deleting. Every request passes this fragment to APIManager, and the single
 * zeroResponse applies the returned array according to the operation value set just before the
 * request. dataList and nowPage are shared by all load paths: a top refresh resets the page and
 * clears the list when data arrives, a bottom load appends, and each non-empty page advances
 * nowPage. The adapter receives this fragment as its MessageEventHandler, so row buttons call
 * pictureClick, thumbUpButtonClick and deleteButtonClick with the row position stored in the
 * view's tag.
 */
package cn.soltetro.smartclassroom.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.soltetro.smartclassroom.BaseFragment;
import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.adapter.SquareMessageAdapter;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.api.DownloadService;
import cn.soltetro.smartclassroom.event.MessageEventHandler;
import cn.soltetro.smartclassroom.model.ShareMessage;
import cn.soltetro.smartclassroom.square.AddShareActivity;
import cn.soltetro.smartclassroom.utils.MyListViewUtils;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquareActivity extends BaseFragment implements MessageEventHandler {
    private Context mContext;
    private MyListViewUtils listView;
    private Button addBtn;
    private FrameLayout loading;

    /**
     * Owned here and shared by reference with the adapter. Every change is followed by
     * notifyDataSetChanged.
     */
    ArrayList<ShareMessage> dataList;
    SquareMessageAdapter adapter;

    /**
     * The row whose thumbs-up request is pending; zeroResponse increments its count when the
     * response arrives.
     */
    ShareMessage nowMessage;
    int nowPage = 1; // 初始为1，下一页需要获取页数2的数据，以此类推
    int operation; // 0-getData/param:pageNumber 1-getData(bottom)/param:nowPage 2-thumbsUP 3-delete
    /**
     * The row index is captured only when a delete is confirmed, and zeroResponse removes that
     * index from dataList.
     */
    private int deletePosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_square, container, false);
        mContext = root.getContext();
        initView(root);
        return root;
    }

    private void initView(View root) {
        listView = root.findViewById(R.id.listView);
        addBtn = root.findViewById(R.id.addBtn);
        loading = root.findViewById(R.id.loading);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddShareActivity.class);
                // Request code 100 is the one onActivityResult checks.
                startActivityForResult(intent, 100);
            }
        });

        dataList = new ArrayList<>();
        adapter = new SquareMessageAdapter(mContext, dataList, this);
        listView.setAdapter(adapter);
        listView.setOnPullToRefreshListener(new MyListViewUtils.OnPullToRefreshListener() {
            @Override
            public void onTop() {
                // Resetting to page 1 before the fetch, together with operation 0, makes the
                // response replace the list instead of appending to it.
                operation = 0;
                nowPage = 1;
                getData(nowPage);
            }

            @Override
            public void onBottom() {
                // nowPage already points one past the last page loaded, so this asks for the next
                // page.
                operation = 1;
                getData(nowPage);
            }
        });

        operation = 0;
        getData(nowPage);
    }

    /**
     * The parameter shadows the field, so this method never changes nowPage. It prints the page to
     * standard output and shows the overlay until a response or failure arrives.
     */
    private void getData(int nowPage) {
        System.out.println("获取页码：" + nowPage);
        loading.setVisibility(View.VISIBLE);
        APIManager.apiGetSquareList(getSharedPreferences("studentID"), getSharedPreferences("token"), String.valueOf(nowPage), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a share is added the feed reloads from page 1, so the new post appears at the
        // point where page 1 starts.
        if (requestCode == 100 && resultCode == 20) { // returned from AddShareActivity
            operation = 0;
            nowPage = 1;
            getData(nowPage);
        }
    }

    @Override
    public void pictureClick(View v) {
        // The tag must hold an Integer position set on the row's view; any other tag makes the
        // cast throw.
        int position = (int) v.getTag();
        ShareMessage message = dataList.get(position);

        View layout = View.inflate(mContext, R.layout.dialog_image_view_layout, null);
        PhotoView imageView = layout.findViewById(R.id.photoView);
        DownloadService service = new DownloadService(imageView, null, mContext);
        // The picture ID and its resource URL go to a download task that fills the PhotoView. The
        // dialog is shown without waiting for that task.
        service.getTask().execute(message.getPictureID(), APIManager.getResourceURL(getSharedPreferences("studentID"), getSharedPreferences("token"), message.getPictureID()));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(layout);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void avatarLongPress(View v) {} // not use

    @Override
    public void thumbUpButtonClick(View v) {
        int position = (int) v.getTag();
        nowMessage = dataList.get(position);
        operation = 2;
        loading.setVisibility(View.VISIBLE);
        // The new count is not read back from the server; zeroResponse raises the local count by
        // one.
        APIManager.apiThumbsUp(getSharedPreferences("studentID"), getSharedPreferences("token"), nowMessage.getSquareID(), this);
    }

    @Override
    public void deleteButtonClick(View v) {
        int position = (int) v.getTag();
        // Position and message are captured when the dialog opens, and the positive button uses
        // them.
        ShareMessage message = dataList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage("是否确定删除？")
                .setNegativeButton("点错了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operation = 3;
                        // A cancel leaves operation and deletePosition untouched.
                        deletePosition = position;
                        loading.setVisibility(View.VISIBLE);
                        APIManager.apiRemoveSquareMessage(getSharedPreferences("studentID"), getSharedPreferences("token"), message.getSquareID(), SquareActivity.this);
                    }
                });
        builder.create().show();
    }

    @Override
    public void zeroResponse(JSONArray jsonArray) {
        loading.setVisibility(View.GONE);
        try {
            // Operations 2 and 3 never read jsonArray, whatever it contains.
            if(operation == 2) { //thumb up, no need to get message.
                // The count is kept as a string, so it is parsed and rewritten, for example "5"
                // becomes "6". A non-numeric value throws and ends in the catch-all toast.
                nowMessage.setThumbsUpNum(String.valueOf(Integer.parseInt(nowMessage.getThumbsUpNum()) + 1));
                adapter.notifyDataSetChanged();
            } else if (operation == 3) { // delete item
                dataList.remove(deletePosition);
                adapter.notifyDataSetChanged();
            } else if(jsonArray.length() > 0) {
                if (operation == 0) { // 0-getData(top),1-getData(bottom)
                    // Only a refresh clears the list, so bottom loads append after the existing
                    // rows.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    ShareMessage shareMessage = new ShareMessage();

                    // Numeric fields are read as ints and stored as strings. A missing key throws
                    // a JSONException, which the catch below turns into a toast.
                    shareMessage.setSquareID(String.valueOf(jsonObject.getInt("squareID")));
                    shareMessage.setStudentID(jsonObject.getString("studentID"));
                    shareMessage.setStudentName(jsonObject.getString("studentName"));
                    shareMessage.setStudentAvatarID(String.valueOf(jsonObject.getInt("studentAvatarID")));
                    shareMessage.setMessage(jsonObject.getString("message"));
                    shareMessage.setPictureID(jsonObject.getString("pictureID"));
                    shareMessage.setThumbsUpNum(String.valueOf(jsonObject.getInt("thumbsUpNum")));
                    shareMessage.setPublishTime(jsonObject.getString("publishTime"));

                    dataList.add(shareMessage);
                }
                // Trace: the first load of page 1 leaves nowPage at 2; a bottom load then requests
                // 2 and leaves 3; a top refresh resets to 1 and leaves 2 once the data arrives.
                nowPage += 1; // 增长页码
                adapter.notifyDataSetChanged();
            } else {
                showToast("没有更多信息！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据处理出现异常！");
        }
    }

    @Override
    public void failureResponse() {
        // Only the overlay is hidden; operation and nowMessage keep their values for the next
        // request.
        loading.setVisibility(View.GONE);
    }
}
