/*
 * Feeds a ListView of course entries, one row per Course with its title and up to four resource
 * buttons. A button is shown only when the course has the matching ID. Each shown button carries
 * the row position as its tag and forwards clicks to the CourseEventHandler, which can use that
 * tag to find the course. Chapter rows get a light gray background.
 */
package cn.soltetro.smartclassroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.event.CourseEventHandler;
import cn.soltetro.smartclassroom.model.Course;

import java.util.List;

public class CourseDetailAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Held by reference, not copied; after the caller changes the list, notifyDataSetChanged is
     * needed for the view to follow.
     */
    private List<Course> dataList;
    private CourseEventHandler courseEventHandler;

    public CourseDetailAdapter(Context context, List<Course> dataList, CourseEventHandler courseEventHandler) {
        mContext = context;
        // LayoutInflater用于将布局文件转换为View对象
        mLayoutInflater = LayoutInflater.from(mContext);
        this.dataList = dataList;
        this.courseEventHandler = courseEventHandler;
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
        // Ids are positions, so they shift when items are inserted or removed.
        return position; // 直接返回引索值即可
    }

    // view是一条item的布局，parent是ListView的引用
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // 每次都重新加载item的layout，不复用view
        ViewHolder mViewHolder;
        view = mLayoutInflater.inflate(R.layout.layout_course_detail, null);
        mViewHolder = new ViewHolder();
        mViewHolder.titileTV = (TextView) view.findViewById(R.id.titileTV);
        mViewHolder.pptBtn = (Button) view.findViewById(R.id.pptBtn);
        mViewHolder.videoBtn = (Button) view.findViewById(R.id.videoBtn);
        mViewHolder.pdfBtn = (Button) view.findViewById(R.id.pdfBtn);
        mViewHolder.linkBtn = (Button) view.findViewById(R.id.linkBtn);
        view.setTag(mViewHolder);
        Course course = dataList.get(position);
        mViewHolder.titileTV.setText(course.getTitle());
        // A fresh row is inflated on every call, so the layout defaults are in place and nothing
        // from another course needs undoing. That is why these checks have no else branches that
        // restore background or visibility.
        if (course.isChapter()) {
            view.setBackgroundResource(R.color.light_gray);
        }
        if (course.getLinkID() == null) {
            mViewHolder.linkBtn.setVisibility(View.GONE);
        } else {
            // The tag is the position as an Integer; the handler gets the clicked view and reads
            // it from there. Example: tapping the link button in the third row passes a view
            // tagged 2.
            mViewHolder.linkBtn.setTag(position);
            mViewHolder.linkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseEventHandler.linkButtonClick(v);
                }
            });
        }
        if (course.getPdfID() == null) {
            mViewHolder.pdfBtn.setVisibility(View.GONE);
        } else {
            mViewHolder.pdfBtn.setTag(position);
            mViewHolder.pdfBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseEventHandler.pdfButtonClick(v);
                }
            });
        }
        if (course.getVideoID() == null) {
            mViewHolder.videoBtn.setVisibility(View.GONE);
        } else {
            mViewHolder.videoBtn.setTag(position);
            mViewHolder.videoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseEventHandler.videoButtonClick(v);
                }
            });
        }
        // Buttons are hidden with GONE, so the remaining ones close up in the row.
        if (course.getPptID() == null) {
            mViewHolder.pptBtn.setVisibility(View.GONE);
        } else {
            mViewHolder.pptBtn.setTag(position);
            mViewHolder.pptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseEventHandler.pptButtonClick(v);
                }
            });
        }
        return view;
    }

    private class ViewHolder {
        public TextView titileTV;
        public Button pptBtn;
        public Button videoBtn;
        public Button pdfBtn;
        public Button linkBtn;
    }
}
