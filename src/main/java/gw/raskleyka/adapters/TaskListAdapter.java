/*
 * Shows tasks as list rows with number, city, area, date and a type label with material count.
 * Tapping a row opens that task through ActivityLauncher. Rows are recycled with a view holder,
 * and each bind replaces the texts and the click listener.
 */
package gw.raskleyka.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gw.raskleyka.R;
import gw.raskleyka.helpers.ActivityLauncher;
import gw.raskleyka.pojo.Task;

import java.util.List;

public class TaskListAdapter extends ArrayAdapter<Task> {

    private Context _context;

    public TaskListAdapter(Context context, List<Task> items) {
        super(context, R.layout.item_task, items);
        _context = context;
    }

    private static class ViewHolder {
        TextView number;
        TextView city;
        TextView district;
        TextView date;
        TextView taskType;
        long id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder's views are looked up only when a row is inflated. Recycled rows reuse them.
        final Task entity = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_task, parent, false);
            viewHolder.city = (TextView) convertView.findViewById(R.id.tvCity);
            viewHolder.district = (TextView) convertView.findViewById(R.id.tvDistrict);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.number = (TextView) convertView.findViewById(R.id.tvNumber);
            viewHolder.taskType = (TextView) convertView.findViewById(R.id.tvTaskType);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.number.setText(String.valueOf(entity.getNumber()));
        viewHolder.city.setText(entity.getSaleCity());
        viewHolder.district.setText(entity.getAreaName());
        viewHolder.date.setText(entity.getDate());
        // Joins the type label and the count with a piece suffix, for example a count of 5 shows
        // as ": 5 шт." after the label.
        viewHolder.taskType.setText(entity.getTypeDisplay() + ": " + entity.getMaterialCount() + " шт.");
        viewHolder.id = entity.getId();
        convertView.setClickable(true);
        // The listener is replaced on each bind, so a recycled row always opens the task it shows
        // now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.RunTaskActivity(_context, entity.getId());
            }
        });
        return convertView;
    }
}
