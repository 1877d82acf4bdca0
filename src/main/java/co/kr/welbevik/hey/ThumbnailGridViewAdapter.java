/*
 * Feeds a grid of user thumbnails, each cell showing a profile image, a nickname and an age in
 * parentheses for one HeyUser in an in-memory list. getView reuses recycled cells, shades them in
 * bands of four positions, and sets a click handler that opens HeyMatchingActivity for that user
 * with a slide animation. add, clear and remove change the list without notifying the grid, so the
 * caller must call notifyDataSetChanged afterwards.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ThumbnailGridViewAdapter extends BaseAdapter {

    private LayoutInflater Inflater = null;
    private Context mContext = null;
    private ArrayList<HeyUser> userList = new ArrayList<>();
    /**
     * Position of the last cell getView built; scrolling back up lowers it, so it is not the
     * highest visible position.
     */
    private int lastPosition = 0;

    public ThumbnailGridViewAdapter(Context context) {
        mContext = context;
        this.Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(HeyUser object) {
        userList.add(object);
    }

    public void clear() {
        userList.clear();
    }

    public void remove(HeyUser object) {
        userList.remove(object);
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    /**
     * Every item reports id 0, so ids cannot tell users apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = Inflater.inflate(R.layout.thumbnail_grid_item, parent, false);
        }

        LinearLayout layout_row = (LinearLayout) convertView.findViewById(R.id.layout_row);
        ImageView userImage = (ImageView) convertView.findViewById(R.id.imgUserProfile);
        TextView txtUserNick = (TextView) convertView.findViewById(R.id.txtUserNick);
        TextView txtUserAge = (TextView) convertView.findViewById(R.id.txtUserAge);


        this.lastPosition = position;
        final HeyUser user = userList.get(position);

        // alternate the background every row of four items
        int line = position / 4;
        // Positions 0 to 3 form band 0, 4 to 7 form band 1, and so on; position 9 gives band 2,
        // remainder 0, so it gets the first color. The bands match rows only when the grid has
        // four columns.
        int reminder = line % 2;

        if (reminder == 0) {
            layout_row.setBackgroundColor(Color.parseColor("#292c34"));
        } else {
            layout_row.setBackgroundColor(Color.parseColor("#31343c"));
        }


        // Set on every call so that a recycled cell opens the user now bound to it, not the one it
        // showed before.
        layout_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedIdx = user.getUserIdx();
                Intent intent = new Intent(mContext, HeyMatchingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "TYPE_SINGLE");
                bundle.putString("USER_IDX", selectedIdx);
                intent.putExtras(bundle);

                // mContext must be an Activity, because it is cast for the transition and any
                // other Context throws ClassCastException.
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        txtUserNick.setText(user.getUserNickName());
        String strAge = String.format("(%s)", user.getUserAge());
        txtUserAge.setText(strAge);
        // fit() makes Picasso size the image to the ImageView's measured bounds.
        Picasso.with(mContext).load(Uri.parse(user.getUserProfileUrl())).fit().into(userImage);
        return convertView;
    }
}
