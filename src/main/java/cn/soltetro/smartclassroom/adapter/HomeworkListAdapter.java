/*
 * Feeds a ListView of homework, showing for each row the question, its type, the suggested time
 * and whether it has been answered. Rows are recycled: a new layout is inflated only when the
 * ListView passes no old row, and its looked-up views travel with it as the view tag.
 */
package cn.soltetro.smartclassroom.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.model.Homework;

import java.util.List;

public class HomeworkListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Homework> dataList;

    public HomeworkListAdapter(Context context, List<Homework> dataList) {
        mContext = context;
        // LayoutInflater用于将布局文件转换为View对象
        mLayoutInflater = LayoutInflater.from(mContext);
        this.dataList = dataList;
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
        // Ids equal positions and so change if the list is reordered.
        return position; // 直接返回引索值即可
    }

    // view是一条item的布局，parent是ListView的引用
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Logs each bind with the given convertView, which shows whether rows are being reused.
        Log.d("HomeworkListAdapter", "getView: position=" + position + ";convertView=" + view);
        // 优化ListView性能
        ViewHolder mViewHolder;
        if (view == null) {
            // 加载item的layout
            view = mLayoutInflater.inflate(R.layout.layout_homework_list, null);
            mViewHolder = new ViewHolder();
            mViewHolder.questionTV = (TextView) view.findViewById(R.id.questionTV);
            mViewHolder.homeworkTypeTV = (TextView) view.findViewById(R.id.homeworkTypeTV);
            mViewHolder.homeworkTimeLimitTV = (TextView) view.findViewById(R.id.homeworkTimeLimitTV);
            mViewHolder.homeworkStatusTV = (TextView) view.findViewById(R.id.homeworkStatusTV);
            view.setTag(mViewHolder);
        } else {
            // A reused row carries its ViewHolder, so the findViewById lookups are not repeated.
            mViewHolder = (ViewHolder) view.getTag();
        }
        Homework homework = dataList.get(position);
        mViewHolder.questionTV.setText(homework.getHomeworkQuestion());
        mViewHolder.homeworkTypeTV.setText(homework.getHomeworkType());
        // Example: a time limit of 30 gives "建议30分钟内".
        mViewHolder.homeworkTimeLimitTV.setText("建议" + homework.getHomeworkTimeLimit() + "分钟内");
        // Every field is set on each call, in both branches, so a recycled row never keeps the
        // previous homework's text. A non-null answer resource counts as answered.
        if (homework.getAnswerResource() != null) {
            mViewHolder.homeworkStatusTV.setText(R.string.homework_already_answer);
        } else {
            mViewHolder.homeworkStatusTV.setText("未作答");
        }
        return view;
    }


    private class ViewHolder {
        public TextView questionTV;
        public TextView homeworkTypeTV;
        public TextView homeworkTimeLimitTV;
        public TextView homeworkStatusTV;
    }
}
