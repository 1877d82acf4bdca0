/*
 * Lists the HEYs the current user has sent in a sticky-header grid, loading them a page at a time
 * and letting the user select and delete them. onCreateView requests page 1. The scroll listener
 * asks for the next page when the grid reaches its end, and requestLock stops a second scroll
 * request from starting before the reply arrives. Every reply passes through onJsonResult_HTTP
 * into m_Handler. There it either appends parsed items to the adapter or, after a successful
 * delete, clears the adapter and starts again from page 1. The edit button toggles a delete mode
 * in the adapter and slides the select/delete menu in or out.
 */
package co.kr.welbevik.hey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/*
   보낸 HEY 목록 fragment
 */
public class HeySendHeyFragment extends Fragment implements View.OnClickListener, IHttpCallback {

    private HttpManager httpManager = null;
    private HeyApplication myApplication = null;

    private ImageButton btnMenu = null;
    private Button btnEdit = null;
    private Button btnDelete = null;
    private Button btnSelect = null;

    private LinearLayout menuLayout = null;
    /**
     * True while the select/delete menu is open and the adapter is in delete mode; the animation
     * listener reads it to decide when to show or hide the menu.
     */
    private boolean isSubmenuVisual = false;

    private StickyGridHeadersGridView stickyGridview = null;
    private StickyGridAdapter stickyGridAdapter = null;
    /**
     * Set when a scroll-triggered page request goes out and cleared when its reply is handled; the
     * first request from onCreateView and the reload after a delete go out without setting it.
     */
    private boolean requestLock = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myApplication = HeyApplication.getInstance();
        httpManager = new HttpManager(getActivity());
        httpManager.setOnHttpCallback(this);

        // The inflated layout is the whole fragment view returned below; it holds the grid as well
        // as the buttons.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.layout_mylikelist_header, null);

        btnMenu = (ImageButton)header.findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(this);

        btnEdit = (Button)header.findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(this);

        btnDelete = (Button)header.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);

        btnSelect = (Button)header.findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);

        menuLayout = (LinearLayout)header.findViewById(R.id.menu_layout);
        menuLayout.setTop(-100);

        stickyGridAdapter = new StickyGridAdapter(getActivity());
        stickyGridview = (StickyGridHeadersGridView) header.findViewById(R.id.grid_view);
        stickyGridview.setAdapter(stickyGridAdapter);
        stickyGridview.setOnScrollListener(gridScrollListener);

        String strMyIdx = myApplication.getMyProfile().getUserIdx();
        // Paging starts at "1"; later page numbers are derived from the page stored on the last
        // loaded item.
        String params = HeyDataObject.getSendHeyList(strMyIdx,"1");
        httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()),
                params, HeyWebProtocol.REQUEST_CODE_MATCHING_SEND_HEY);

        return header;
    }

    @Override
    public void onClick(View v) {
        Animation slidingAnimation = null;
        switch (v.getId()) {
            case R.id.btn_edit:
                // Opening: the menu becomes visible when the slide-down starts, and delete mode is
                // switched on so items can be marked.
                if(isSubmenuVisual == false) {
                    isSubmenuVisual = true;
                    slidingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_down);
                    menuLayout.setAnimation(slidingAnimation);
                    stickyGridAdapter.setDeleteMode(true);
                    btnEdit.setText(getString(R.string.delete_edit_complete));
                } else {
                    // Closing: delete mode goes off at once, but the menu is only set GONE when
                    // the slide-up ends, so it stays on screen during the animation.
                    isSubmenuVisual = false;
                    slidingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_up);
                    menuLayout.setAnimation(slidingAnimation);
                    stickyGridAdapter.setDeleteMode(false);
                    btnEdit.setText(getString(R.string.delete_edit));
                }
                // The listener is attached before startAnimation so onAnimationStart sees the new
                // isSubmenuVisual value; clearAnimation stops any slide still running from an
                // earlier tap.
                slidingAnimation.setAnimationListener(slidingMenuAnimationListener);
                menuLayout.clearAnimation();
                menuLayout.startAnimation(slidingAnimation);
                break;
            case R.id.btn_delete:
                String strMyIdx = myApplication.getMyProfile().getUserIdx();
                // The delete request is built from the adapter's contents; the grid itself changes
                // only after the server answers S000.
                String params = HeyDataObject.getDelHeyList(strMyIdx, stickyGridAdapter);
                httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()),
                        params, HeyWebProtocol.REQUEST_CODE_MATCHING_DEL_HEY);
                break;
            case R.id.btn_select:
                // Flips select-all on the adapter and swaps the button's label and background to
                // offer the opposite action; notifyDataSetChanged redraws the items with their new
                // selection.
                if(stickyGridAdapter.isSelectAll() == false) {
                    stickyGridAdapter.setSelectAll(true);
                    btnSelect.setBackgroundResource(R.drawable.btn_delete_default);
                    btnSelect.setText(getString(R.string.unselect_all));
                } else {
                    stickyGridAdapter.setSelectAll(false);
                    btnSelect.setBackgroundResource(R.drawable.btn_delete);
                    btnSelect.setText(getString(R.string.select_all));
                }
                stickyGridAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_menu:
                // Opens the sliding menu when it is hidden, otherwise toggles it.
                if(((MainActivity)getActivity()).getSlidingMenu().isShown() == false) {
                    ((MainActivity)getActivity()).getSlidingMenu().showMenu();
                } else {
                    ((MainActivity)getActivity()).getSlidingMenu().toggle();
                }
                break;
        }
    }

    private AbsListView.OnScrollListener gridScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(stickyGridview.getChildCount() > 1) {
                // Passes only when the adapter's last position is on screen and that cell's bottom
                // edge lies within the grid's height, so the grid is scrolled fully to its end.
                if(stickyGridview.getLastVisiblePosition() == stickyGridview.getAdapter().getCount() - 1
                        && stickyGridview.getChildAt(stickyGridview.getChildCount() - 1).getBottom() <= stickyGridview.getHeight()) {
                    // totalItemCount > visibleItemCount keeps a list that already fits on screen
                    // from paging; requestLock stops repeated onScroll calls at the bottom from
                    // sending the same page again.
                    if(totalItemCount > visibleItemCount && requestLock == false) {
                        requestLock = true;
                        String page = null;
                        int nSize = stickyGridAdapter.getCount();

                        HeyUserItem item = stickyGridAdapter.getItem(nSize - 1);
                        // Example: if the last loaded item came from page "2", this requests page
                        // "3".
                        int nPage = Integer.valueOf(item.getPage()) + 1;
                        page = String.format("%d", nPage);

                        String strMyIdx = myApplication.getMyProfile().getUserIdx();
                        String params = HeyDataObject.getSendHeyList(strMyIdx, page);
                        httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()),
                                params, HeyWebProtocol.REQUEST_CODE_MATCHING_SEND_HEY);
                    }
                }
            }
        }
    };

    private Animation.AnimationListener slidingMenuAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Shows the menu only for the slide-down; for the slide-up it is already visible.
            if(isSubmenuVisual == true) {
                menuLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the menu only once the slide-up finishes; after a slide-down it stays visible.
            if(isSubmenuVisual == false) {
                menuLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    @Override
    public void onJsonResult_HTTP(String result, int type) {
        // Forwards the reply with its request code to m_Handler, so parsing and adapter changes
        // run on the looper the handler was created on.
        Message msg = m_Handler.obtainMessage();
        msg.what = type;
        Bundle data = new Bundle();
        data.putString("data", result);
        msg.setData(data);
        m_Handler.sendMessage(msg);
    }

    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HeyWebProtocol.REQUEST_CODE_MATCHING_SEND_HEY:
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("data");
                    String strReturnCode = null;
                    // The reply ends the pending page request, so a failed one can be asked again.
                    requestLock = false;

                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        strReturnCode = jsonResult.getString("return_code");
                        // Any return code other than S000 leaves the list unchanged.
                        if(strReturnCode.equals("S000") == true) {
                            JSONArray jsonLists = jsonResult.getJSONArray("lists");
                            if(jsonLists != null) {
                                // A missing field throws mid-loop. Items added before it stay in
                                // the adapter, but no refresh follows.
                                for(int i=0; i<jsonLists.length(); i++) {
                                    // Each item keeps its own page number, which the scroll
                                    // listener reads from the last item to pick the next page.
                                    String strPage = jsonLists.getJSONObject(i).getString("page");
                                    String strTimeLine = jsonLists.getJSONObject(i).getString("date");
                                    String strUserIdx = jsonLists.getJSONObject(i).getString("uid");
                                    String strHeyIdx = jsonLists.getJSONObject(i).getString("idx");
                                    String strUserNickName = jsonLists.getJSONObject(i).getString("nickname");
                                    String strUserAge = jsonLists.getJSONObject(i).getString("age");

                                    // The profile URL comes from a nested "profile" object in each
                                    // entry.
                                    String strProfileUrl = jsonLists.getJSONObject(i).getJSONObject("profile").getString("url");

                                    HeyUserItem item = new HeyUserItem();
                                    item.setPage(strPage);
                                    item.setTimeLine(strTimeLine);
                                    item.setUserIdx(strUserIdx);
                                    item.setHeyIdx(strHeyIdx);
                                    item.setUserNickName(strUserNickName);
                                    item.setUserAge(strUserAge);
                                    item.setUserProfileUrl(strProfileUrl);
                                    // Every item loaded here is tagged with the hey type "DASH".
                                    item.setHeyType("DASH");
                                    stickyGridAdapter.add(item);
                                }

                                // One refresh after the whole batch rather than one per item.
                                stickyGridAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HeyWebProtocol.REQUEST_CODE_MATCHING_DEL_HEY:
                    Bundle delBundle = msg.getData();
                    String delResult = delBundle.getString("data");
                    String strDelReturnCode = null;

                    try {
                        JSONObject jsonResult = new JSONObject(delResult);
                        strDelReturnCode = jsonResult.getString("return_code");
                        if(strDelReturnCode.equals("S000") == true) {
                            // On success the list is emptied and rebuilt from page 1 rather than
                            // removing only the deleted items; edit mode is left as it was.
                            stickyGridAdapter.clear();
                            String strMyIdx = myApplication.getMyProfile().getUserIdx();
                            String params = HeyDataObject.getSendHeyList(strMyIdx,"1");
                            httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()),
                                    params, HeyWebProtocol.REQUEST_CODE_MATCHING_SEND_HEY);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
