/*
 * Backs the alarm list and mirrors every added item in its own list. getCount and getItem read
 * that mirror. getView styles each row by alarm type and by whether its time is over, shows the
 * delete button only in delete mode, and forwards taps to the registered IAlarmClickListener.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AlarmAdapter extends ArrayAdapter<HeyAlarmItem> {

    private LayoutInflater minflater;
    /**
     * Mirror of the items passed through add and insert; items must go through these overrides or
     * getCount and getItem will not see them.
     */
    private ArrayList<HeyAlarmItem> alarmList = new ArrayList<HeyAlarmItem>();
    private Context context = null;
    /**
     * Receives open and delete taps; while null, taps do nothing.
     */
    private IAlarmClickListener listener = null;
    /**
     * Rows already on screen keep their delete-button visibility until getView binds them again,
     * but click handlers read this flag at tap time.
     */
    private boolean isDeleteMode = false;

    public AlarmAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        this.context = context;
        minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnAlarmListener(IAlarmClickListener listener) {
        this.listener = listener;

    }

    public void setDeleteMode(boolean isDelete) {
        isDeleteMode = isDelete;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    @Override
    public void add(HeyAlarmItem item)
    {
        // The mirror is updated before super.add, whose change notification makes the list re-read
        // getCount.
        alarmList.add(item);
        super.add(item);
    }
    @Override
    public void insert(HeyAlarmItem item, int position)
    {
        // Position must be within 0..size, or ArrayList throws before the parent list changes.
        alarmList.add(position, item);
        super.insert(item, position);
    }
    @Override
    public void remove(HeyAlarmItem item) {
        // Each list drops its first equal item; an absent item leaves both unchanged.
        alarmList.remove(item);
        super.remove(item);
    }
    @Override
    public int getCount()
    {
        return alarmList.size();
    }
    @Override
    public void clear() {
        alarmList.clear();
        super.clear();
    }
    @Override
    public HeyAlarmItem getItem(int position)
    {
        // Throws IndexOutOfBoundsException for positions outside 0..getCount()-1.
        return alarmList.get(position);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        getItemViewType(position);

        View v = convertView;
        // Recycled views keep the previous row's icon, colors and enabled flags, so each styling
        // branch below sets them again.
        if (v == null) {
            v = minflater.inflate(R.layout.alarm_list_item, null);
        }

        LinearLayout linearAlarm = (LinearLayout) v.findViewById(R.id.LinearAlarm);

        ImageView imgType = (ImageView) v.findViewById(R.id.ImageType);
        TextView txtTitle = (TextView) v.findViewById(R.id.TextTitle);
        TextView txtDesc = (TextView) v.findViewById(R.id.TextDesc);
        ImageView imgMove = (ImageView) v.findViewById(R.id.ImageMove);
        ImageButton imgDelete = (ImageButton) v.findViewById(R.id.ImageDelete);

        final HeyAlarmItem item = getItem(position);
        // For hey and back alarms, expired rows get gray text, a gray background and are disabled,
        // while live rows are enabled on white. A back alarm shows like_gray in both states.
        if (item.getType() == HeyAlarmItem.TYPE_HEY || item.getType() == HeyAlarmItem.TYPE_BACK) {
            if (item.isTimeOver()) {

                if (item.getType() == HeyAlarmItem.TYPE_HEY){
                    imgType.setImageResource(R.drawable.comment_gray);
                }
                else {
                    imgType.setImageResource(R.drawable.like_gray);
                }

                imgMove.setEnabled(false);
                linearAlarm.setEnabled(false);

                txtTitle.setTextColor(Color.parseColor("#8991a1"));
                txtDesc.setTextColor(Color.parseColor("#8991a1"));
                linearAlarm.setBackgroundColor(Color.parseColor("#eeedf2"));
            }
            else {
                if(item.getType() == HeyAlarmItem.TYPE_HEY) {
                    imgType.setImageResource(R.drawable.comment_purple);
                }
                else {
                    imgType.setImageResource(R.drawable.like_gray);
                }

                imgMove.setEnabled(true);
                linearAlarm.setEnabled(true);

                txtTitle.setTextColor(Color.parseColor("#31343d"));
                txtDesc.setTextColor(Color.parseColor("#8991a1"));
                linearAlarm.setBackgroundColor(Color.parseColor("#ffffff"));

            }
        }
        else  if (item.getType() == HeyAlarmItem.TYPE_DASH){
            // Dash alarms switch only the heart icon and the enabled state; the live colors are
            // applied even when the alarm has expired.
            if (item.isTimeOver()){
                imgType.setImageResource(R.drawable.heart_gray);

                imgMove.setEnabled(false);
                linearAlarm.setEnabled(false);
            }
            else {
                imgType.setImageResource(R.drawable.heart_pink);

                imgMove.setEnabled(true);
                linearAlarm.setEnabled(true);
            }

            txtTitle.setTextColor(Color.parseColor("#31343d"));
            txtDesc.setTextColor(Color.parseColor("#8991a1"));
            linearAlarm.setBackgroundColor(Color.parseColor("#ffffff"));

        }

        // Types other than the three handled above keep whatever icon, colors and enabled state
        // the recycled view already had.
        txtTitle.setText(item.getTitle());
        txtDesc.setText(item.getSubTitle());

        if (isDeleteMode()) {
            imgDelete.setVisibility(View.VISIBLE);
        }
        else {
            imgDelete.setVisibility(View.GONE);
        }

        linearAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open taps are ignored in delete mode or once the alarm has expired. moveType and
                // firstType are parsed with Integer.parseInt, so a non-numeric value throws
                // NumberFormatException.
                if (!isDeleteMode() && !item.isTimeOver()) {
                    if (listener != null) {
                        listener.onAlarmClick(item.getType(), Integer.parseInt(item.getMoveType()), item.getAlarmIdx(), item.getListIdx(), item.getChatIdx(), item.getUserIdx(), Integer.parseInt(item.getFirstType()));
                    }
                }
            }
        });

        // The move arrow sends the same open call as tapping the row.
        imgMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDeleteMode() && !item.isTimeOver()) {
                    if (listener != null) {
                        listener.onAlarmClick(item.getType(), Integer.parseInt(item.getMoveType()), item.getAlarmIdx(), item.getListIdx(), item.getChatIdx(), item.getUserIdx(), Integer.parseInt(item.getFirstType()));
                    }
                }
            }
        });

        // Delete taps are not gated by mode or expiry, since the button is visible only in delete
        // mode; they report the item's list index, not the row position.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlarmClickDelete(item.getListIdx());
                }
            }
        });

        return v;
    }

    /**
     * Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    public Bitmap decodeToBitmap(byte[] decodedByte) {
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
