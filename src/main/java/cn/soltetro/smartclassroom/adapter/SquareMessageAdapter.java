/*
 * Feeds the message square list: each row shows a ShareMessage's author, avatar, text, optional
 * picture, time and thumbs-up count. The current student's ID and token are read from the "app"
 * preferences. They are used both to tell the user's own messages apart and to build resource URLs
 * that DownloadService loads into the image views in the background. Row controls carry their
 * position as a tag and pass clicks to the MessageEventHandler, which decides what deleting,
 * liking or opening a picture does.
 */
package cn.soltetro.smartclassroom.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.api.APIManager;
import cn.soltetro.smartclassroom.api.DownloadService;
import cn.soltetro.smartclassroom.event.MessageEventHandler;
import cn.soltetro.smartclassroom.model.ShareMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SquareMessageAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<ShareMessage> dataList;
    private MessageEventHandler messageEventHandler;
    /**
     * Opened once in the constructor but read on each bind, so a changed studentID or token is
     * picked up by later rows.
     */
    private SharedPreferences sharedPreferences;

    public SquareMessageAdapter(Context context, List<ShareMessage> dataList, MessageEventHandler messageEventHandler){
        mContext = context;
        // LayoutInflater用于将布局文件转换为View对象
        mLayoutInflater = LayoutInflater.from(mContext);
        this.dataList = dataList;
        this.messageEventHandler = messageEventHandler;
        sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return dataList.size(); // 数据的条数
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position); // 返回集合中指定位置处的对象
    }

    @Override
    public long getItemId(int position) {
        return position; // 直接返回引索值即可
    }

    // view是一条item的布局，parent是ListView的引用
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // 优化ListView性能
        ViewHolder mViewHolder;
        // Views are inflated and looked up only when the ListView offers no row to reuse;
        // otherwise the holder saved as the tag is taken back.
        if (view==null){
            // 加载item的layout
            view = mLayoutInflater.inflate(R.layout.layout_square_message, null);
            mViewHolder = new ViewHolder();
            mViewHolder.avatarIV = (CircleImageView) view.findViewById(R.id.avatarIV);
            mViewHolder.nameTV = (TextView) view.findViewById(R.id.nameTV);
            mViewHolder.messageTV = (TextView) view.findViewById(R.id.messageTV);
            mViewHolder.pictureIV = (ImageView) view.findViewById(R.id.pictureIV);
            mViewHolder.timeTV = (TextView) view.findViewById(R.id.timeTV);
            mViewHolder.deleteBtn = (Button) view.findViewById(R.id.deleteBtn);
            mViewHolder.thumbUpBtn = (Button) view.findViewById(R.id.thumbUpBtn);
            mViewHolder.countTV = (TextView) view.findViewById(R.id.countTV);
            view.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) view.getTag();
        }
        ShareMessage message = dataList.get(position);
        // A message whose studentID equals the stored one is the user's own: it shows the delete
        // button and its thumbs-up is disabled. Both branches set both controls, so a reused row
        // never keeps the previous message's state.
        if (message.getStudentID().equals(sharedPreferences.getString("studentID","")))
        {
            mViewHolder.deleteBtn.setVisibility(View.VISIBLE);
            mViewHolder.thumbUpBtn.setEnabled(false);
        }else {
            // INVISIBLE keeps the button's space, so the row layout does not shift between the
            // user's own messages and other messages.
            mViewHolder.deleteBtn.setVisibility(View.INVISIBLE);
            mViewHolder.thumbUpBtn.setEnabled(true);
        }
        mViewHolder.nameTV.setText(message.getStudentName());
        mViewHolder.messageTV.setText(message.getMessage());
        mViewHolder.timeTV.setText(message.getPublishTime());
        mViewHolder.countTV.setText(message.getThumbsUpNum());
        // A picture ID of "0" means no picture, and the view is hidden with GONE; the other branch
        // makes it visible again for reused rows.
        if (message.getPictureID().equals("0")){
            mViewHolder.pictureIV.setVisibility(View.GONE);
        }else {
            mViewHolder.pictureIV.setVisibility(View.VISIBLE);
            // Shows the loading drawable first, and the picture is then requested in the
            // background.
            mViewHolder.pictureIV.setImageResource(R.drawable.loading);
            mViewHolder.pictureIV.setTag(position);
            mViewHolder.pictureIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageEventHandler.pictureClick(v);
                }
            });
            // The URL is built from the stored studentID, the token and the picture's resource ID;
            // missing preferences fall back to empty strings.
            asyncloadImage(mViewHolder.pictureIV,message.getPictureID(), APIManager.getResourceURL(sharedPreferences.getString("studentID",""),sharedPreferences.getString("token",""),message.getPictureID()));
        }
        if (!message.getStudentAvatarID().equals("0")){
            asyncloadImage(mViewHolder.avatarIV,message.getStudentAvatarID(), APIManager.getResourceURL(sharedPreferences.getString("studentID",""),sharedPreferences.getString("token",""),message.getStudentAvatarID()));
        }else{
            // An avatar ID of "0" gets the bundled default image instead of a download.
            mViewHolder.avatarIV.setImageResource(R.drawable.avatar);
        }

        mViewHolder.avatarIV.setTag(position);
        mViewHolder.avatarIV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                messageEventHandler.avatarLongPress(v);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        // Listeners and tags are set on every bind and replace those from the row's earlier
        // position, so handlers always see the current position.
        mViewHolder.deleteBtn.setTag(position);
        mViewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageEventHandler.deleteButtonClick(v);
            }
        });
        mViewHolder.thumbUpBtn.setTag(position);
        mViewHolder.thumbUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageEventHandler.thumbUpButtonClick(v);
            }
        });
        return view;
    }

    private void asyncloadImage(ImageView imageView,String resourceID, String URL){
        // 异步下载图片
        new DownloadService(imageView,null,mContext).getTask().execute(resourceID, URL);
    }

    private class ViewHolder {
        public CircleImageView avatarIV;
        public TextView nameTV;
        public TextView messageTV;
        public ImageView pictureIV;
        public TextView timeTV;
        public Button deleteBtn;
        public Button thumbUpBtn;
        public TextView countTV;
    }
}
