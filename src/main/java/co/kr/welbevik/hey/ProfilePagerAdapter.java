/*
 * Shows user profiles as pages of a ViewPager, one inflated row_profile_item view per page.
 * Callers fill the list with addUser before the pager asks for pages. instantiateItem maps each
 * pager position onto the list by modulo and binds the user's nickname, birthday, photo count,
 * gender icon, picture, address and interest. It also wires the photo button to the listener set
 * through setOnPagerListener. In single mode the page count is the list size; otherwise the count
 * is Integer.MAX_VALUE and the modulo makes the same users repeat.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProfilePagerAdapter extends PagerAdapter {
	private ArrayList<HeyUser> users = new ArrayList<HeyUser>();
	private Context context = null;
	private IPagerListener listener = null;
	private LayoutInflater mInflater;
	/**
	 * Set in the constructor and changeable later; getCount reads it on each call to choose
	 * between the list size and Integer.MAX_VALUE.
	 */
	private boolean isSingleMode = false;
	
	public ProfilePagerAdapter(Context context, boolean isSingle) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		setSingleMode(isSingle);
	}
	
	public void setOnPagerListener(IPagerListener listener) {
		this.listener = listener;
	}
	
	public void setSingleMode(boolean isSingle) { 
		this.isSingleMode = isSingle;
	}
	
	public boolean isSingleMode() {
		return this.isSingleMode;
	}
	
	public void addUser(HeyUser user) {
		users.add(user);
	}
	
	public void addUser(HeyUser user, int position) {
		users.add(position, user);
	}
	
	public HeyUser getUser(int position) {
		return users.get(position);
	}
	
	public void removeUser(int position) {
		users.remove(position);
	}
	
	public int getSize() {
		return users.size();
	}
	
	public void clear() {
		users.clear();
	}
	
	@Override
	public int getCount() {
		// outside single mode the pager scrolls endlessly
		int count;
		if( isSingleMode() ) count = users.size(); else count = Integer.MAX_VALUE;
		return count;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// instantiateItem returns the page view itself as its key object, so a page matches only
		// by identity.
		return v == obj;
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		View v = null;
		try {
			// With no users there is nothing to bind and null is returned; this also keeps the
			// modulo below from dividing by zero.
			if( users.size() == 0 ) return null;
			
			// Folds the pager position onto the list, e.g. with 3 users position 7 shows
			// users.get(1), so the endless count of non-single mode cycles through the same users.
			position = position % users.size();
			v = mInflater.inflate(R.layout.row_profile_item, null);
			((ViewPager) container).addView(v);
			RelativeLayout layoutProfile = (RelativeLayout)v.findViewById(R.id.profile_layout);
			ImageView imgProfile = (ImageView)v.findViewById(R.id.image_profile);
			TextView txtNickName = (TextView)v.findViewById(R.id.user_nickname);
			TextView txtPhotcnt = (TextView)v.findViewById(R.id.txt_photocnt);
			ImageView imgUserSex = (ImageView)v.findViewById(R.id.img_user_sex);
			Button btnPhoto = (Button)v.findViewById(R.id.btn_edit_photo);
			
			RelativeLayout layoutKeyword = (RelativeLayout)v.findViewById(R.id.layout_keyword); 
			ImageView imgKeyword = (ImageView)v.findViewById(R.id.img_user_keyword);
			TextView txtKeyword = (TextView)v.findViewById(R.id.txt_keyword);
			TextView txtAddr = (TextView)v.findViewById(R.id.txt_addr);
			final HeyUser user = users.get(position);
			
			// The title is the nickname followed by the birthday in brackets, e.g. nickname abc
			// and birthday 20 give abc(20).
			String strUserInfo = String.format("%s(%s)", user.getUserNickName(), user.getUserBirthday());
			txtNickName.setText(strUserInfo);
			txtPhotcnt.setText(user.getUserPhotoCnt());
			
			Drawable dSex = null;
			// Only the exact value "M" picks the man icon; any other gender value gets the woman
			// icon.
			if( user.getUserGender().equals("M") ) dSex = context.getResources().getDrawable(R.drawable.sex_icon_man); else dSex = context.getResources().getDrawable(R.drawable.sex_icon_woman);
			imgUserSex.setImageDrawable(dSex);
			
			Picasso.with(context).load(Uri.parse(user.getUserProfileUrl())).fit().into(imgProfile);
			
			// user is final and captured here, so each page's button reports the index of the user
			// bound to that page, not of whichever page was bound last.
			btnPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( listener != null ) {
						listener.onClickPhoto(user.getUserIdx());	
					}
				}
			});
			
			// The keyword layout is only ever made visible here; with a null or empty address it
			// keeps whatever visibility the layout file gives it.
			if( user.getUserAddress() != null && user.getUserAddress().length() > 0) {
				layoutKeyword.setVisibility(View.VISIBLE);
				txtAddr.setText(user.getUserAddress());
			}
			
			// The interest icon and text are shown together only when the interest is non-empty,
			// and are hidden together otherwise.
			if( user.getInterest() != null && user.getInterest().length() > 0 ) {
				imgKeyword.setVisibility(View.VISIBLE);
				txtKeyword.setVisibility(View.VISIBLE);
				txtKeyword.setText(user.getInterest());
			} else {
				imgKeyword.setVisibility(View.GONE);
				txtKeyword.setVisibility(View.GONE);	
			}
		} catch(Exception e) {
			// Any failure while binding is only logged. v is still returned, either null or added
			// to the pager partly bound.
			e.printStackTrace();
		}
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
		users.remove(object);
	}
}
