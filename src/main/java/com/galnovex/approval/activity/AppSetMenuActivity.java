/*
 * Lets the user choose which menu entries make up their own menu and which stay in a pool of
 * remaining entries, shown as two four-column grids. onCreate loads the user's list from
 * MenuManager first, then builds the remaining list from every menu whose id is not in it. Tapping
 * an entry in either grid calls exchange, which moves it to the end of the other list, refreshes
 * both adapters and saves the user's list through MenuManager. A separate group of helpers reads
 * and writes channel rows through ChannelsDao, where flag "1" marks a selected channel and
 * ordernum gives its place; each helper opens and closes the database around its own query.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lele.drag.util.Configure;
import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.db.dao.ChannelsDao;
import com.galnovex.approval.menu.MenuManager;
import com.galnovex.approval.menu.Menu;
import com.galnovex.approval.menu.MenuAdapter;
import com.galnovex.approval.menu.MenuView;
import com.galnovex.approval.model.Channels;
import com.galnovex.approval.widget.adapter.GridViewAdapter;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;
import com.galnovex.push.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个性化菜单
 */
public class AppSetMenuActivity extends SecondActivity {
    /**
     * Column count used by both grids.
     */
    public static final int NUM_COLUMNS = 4;
    private GridView gridViewAll;
    private MenuView gridViewSelect;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foot);
        mContext = this;
        Configure.init(this);
        initData();
        initView();
        // initMyMenu must run before initAllMenu, because the remaining list is built by filtering
        // against mListDataMy.
        initMyMenu();
        initAllMenu();
    }

    @Override
    protected void onResume() {
        MaMobclickAgent.onResume(mContext);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Page label sent to analytics, paired with the onResume call above.
        MaMobclickAgent.onPause(mContext, "设置-个性化菜单");
        super.onPause();

    }

    private void initData() {


    }

    @Override
    protected void initView() {
        super.initView();
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // exchange already saves the new order on every tap, so Back only shows this
                // notice and closes the screen.
                showToast("重启客户端功能排序生效");
                finish();
            }
        });
        // Hides both submit buttons in the title bar; changes are saved on each tap rather than
        // through a submit action.
        mSubmitView.setVisibility(View.GONE);
        mSubmitSaveView.setVisibility(View.GONE);
        mSubmitSaveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showToast("保存成功");
            }
        });
        mTitleCenterText.setText(mContext.getResources().getString(com.jalvario.special.R.string.channel_change));
    }

    /**
     * 插入默认频道栏目
     */
    private void insertChannels() {
        //添加资源
        ArrayList<Integer> list = new ArrayList<Integer>();
        // The drawable ids here and the names in namelist are parallel lists: index i of one pairs
        // with index i of the other, and the saved menu order refers to each pair by its 1-based
        // position.
        list.add(com.jalvario.special.R.drawable.tab_myjob_pressed);
        list.add(com.jalvario.special.R.drawable.tab_mybill_pressed);
        list.add(com.jalvario.special.R.drawable.tab_search_pressed);
        list.add(com.jalvario.special.R.drawable.tab_setting_pressed);
        list.add(com.jalvario.special.R.drawable.tab_searchman_pressed);
        ArrayList<String> namelist = new ArrayList<String>();
        namelist.add("任务");
        namelist.add("单据");
        namelist.add("查询");
        namelist.add("设置");
        namelist.add("找人");
        List<Channels> mChannelsList = new ArrayList<Channels>();
        // Every channel starts unselected, with flag "0" and ordernum 0.
        for (int i = 0; i < list.size(); i++) {
            Channels entity = new Channels();
            entity.channel = list.get(i);
            entity.flag = "0";
            entity.ordernum = 0;
            entity.channelname = namelist.get(i);
            mChannelsList.add(entity);
        }

        // The stored order is a comma-separated list of 1-based channel positions, and the k-th
        // entry gets ordernum k and flag "1". For example, "3,1" gives 查询 ordernum 1 and 任务
        // ordernum 2, and the other three stay "0". Each entry must parse as an integer from 1 to
        // 5, or parseInt or get throws.
        String[] orders = UtilData.getMenuOrder(mContext).split(",");
        for (int i = 0; i < orders.length; i++) {
            mChannelsList.get(Integer.parseInt(orders[i]) - 1).ordernum = i + 1;
            mChannelsList.get(Integer.parseInt(orders[i]) - 1).flag = "1";
        }
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);
        dao.insertList(mChannelsList);
        dao.closeDatabase(false);
    }

    /**
     * 查询频道状态标志
     */
    private String queryChannelFlag(int channel) {
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);
        // A row with this _id must exist, because get(0) throws on an empty result.
        List<Channels> channels = dao.queryList(null, " _id = ? ", new String[]{String.valueOf(channel)}, null, null, null, null);
        String flag = channels.get(0).flag;
        dao.closeDatabase(false);
        return flag;
    }

    /**
     * 同一个栏目，查询排序顺序号
     */
    private int queryOrderNum(int position) {
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);
        // position indexes the selected channels sorted by ascending ordernum, so it must be less
        // than the number of selected rows.
        List<Channels> channels = dao.queryList(null, " flag = ? ", new String[]{"1"}, null, null, "ordernum ASC", null);
        int ordernum = channels.get(position).ordernum;
        dao.closeDatabase(false);
        return ordernum;

    }

    /**
     * 根据栏目名称
     */
    private List<String> queryChannelsname(String flag) {
        List<String> list = new ArrayList<String>();

        List<Channels> _channels = null;
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);
        // An empty flag returns every row in the DAO's default order. Any other flag filters on it
        // and sorts by ordernum, the same query queryChannels(String) uses, so the two methods'
        // lists line up index by index.
        if ("".equals(flag)) {
            _channels = dao.queryList();
        } else {
            _channels = dao.queryList(null, " flag = ? ", new String[]{flag}, null,
                    null, "ordernum ASC", null);
        }
        for (int i = 0; i < _channels.size(); i++) {
            list.add(_channels.get(i).channelname);
        }
        dao.closeDatabase(false);
        return list;
    }

    /**
     * 根据栏目编码
     */
    private List<Integer> queryChannels(String flag) {
        // Returns the channel values, which are drawable ids, in the same order queryChannelsname
        // returns names for the same flag.
        List<Integer> list = new ArrayList<Integer>();

        List<Channels> _channels = null;
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);
        if ("".equals(flag)) {
            _channels = dao.queryList();
        } else {
            _channels = dao.queryList(null, " flag = ? ", new String[]{flag}, null,
                    null, "ordernum ASC", null);
        }
        for (int i = 0; i < _channels.size(); i++) {
            list.add(_channels.get(i).channel);
        }
        dao.closeDatabase(false);
        return list;
    }

    private String queryChannels(int position) {
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);
        // Returns the name of the selected channel at position, in ascending ordernum order.
        List<Channels> channels = dao.queryList(null, " flag = ? ", new String[]{"1"}, null, null, "ordernum ASC", null);
        dao.closeDatabase(false);
        return channels.get(position).channelname;
    }

    /**
     * 更新频道状态标志
     */
    private void updateChannel(int position, String flag) {
        List<Integer> lstDate;

        // With flag "1", position counts across all channels. With any other flag, it counts only
        // among the selected channels.
        if ("1".equals(flag))
        {
            lstDate = queryChannels("");
        } else {
            lstDate = queryChannels("1");
        }

        List<Integer> channelList = queryChannels("");

        // The row is written with _id i + 1, which relies on each row's _id matching its 1-based
        // index in the unfiltered query.
        for (int i = 0; i < channelList.size(); i++) {
            if (channelList.get(i).equals(lstDate.get(position))) {
                ChannelsDao dao = new ChannelsDao(mContext);
                dao.startReadableDatabase(false);
                Channels channels = new Channels();
                channels._id = i + 1;
                channels.channel = lstDate.get(position);
                channels.flag = flag;
                // The new ordernum goes after the highest ordernum among the channels selected
                // before this update. For example, with selected ordernums 1, 2 and 3,
                // queryOrderNum(2) returns 3 and the channel gets 4; with none selected it gets 1.
                if (queryChannels("1").size() == 0) {
                    channels.ordernum = 1;
                } else {
                    // 排在已添加频道中最大排序号之后
                    channels.ordernum = queryOrderNum(queryChannels("1").size() - 1) + 1;
                }
                dao.update(channels);
                dao.closeDatabase(false);
            }
        }
    }

    /**
     * 刷新已添加的频道
     */

    private void refresh(String id) {
        // Rebuilds the adapter from the selected channel values and names; both are sorted by
        // ordernum, so each value stays paired with its name.
        GridViewAdapter adapterall = new GridViewAdapter(mContext, queryChannels("1"), queryChannelsname("1"), id);
        gridViewSelect.setAdapter(adapterall);
    }


    /**
     * Returns true when any selected channel is named 设置.
     */
    private boolean isSettingExist() {
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);
        List<Channels> channels = dao.queryList(null, " flag = ? ", new String[]{"1"}, null, null, null, null);
        dao.closeDatabase(false);
        for (int i = 0; i < channels.size(); i++) {
            if ("设置".equals(channels.get(i).channelname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed five-entry list whose first two constructor arguments run from 0 to 4. It is separate
     * from MenuManager.queryMyMenu, which initMyMenu uses.
     */
    private List<Menu> queryMyMenu() {
        List<Menu> datalist = new ArrayList<Menu>();
        datalist.add(new Menu(0, 0, "任务", true, com.jalvario.special.R.drawable.tab_myjob_pressed));
        datalist.add(new Menu(1, 1, "单据", true, com.jalvario.special.R.drawable.tab_mybill_pressed));
        datalist.add(new Menu(2, 2, "查询", true, com.jalvario.special.R.drawable.tab_search_pressed));
        datalist.add(new Menu(3, 3, "设置", true, com.jalvario.special.R.drawable.tab_setting_pressed));
        datalist.add(new Menu(4, 4, "找人", true, com.jalvario.special.R.drawable.tab_searchman_pressed));
        return datalist;
    }

    /**
     * mListDataMy backs mAdapterMy and mListDataOther backs mAdapterAll; mListDataAll is the full
     * catalogue and is used only to build mListDataOther.
     */
    List<Menu> mListDataMy;
    List<Menu> mListDataAll;
    List<Menu> mListDataOther;
    GridView mGridViewAll;
    MenuView mGridViewMy;
    MenuAdapter mAdapterMy;
    MenuAdapter mAdapterAll;

    private void initMyMenu() {
        mListDataMy = MenuManager.queryMyMenu(mContext);
        // The user's own list goes into the view with id gridview_all, cast to MenuView so its
        // drag state can be checked on click.
        mGridViewMy = (MenuView) findViewById(com.jalvario.special.R.id.gridview_all);
        mGridViewMy.setNumColumns(NUM_COLUMNS);

        mAdapterMy = new MenuAdapter(mContext, mListDataMy, true);
        mGridViewMy.setAdapter(mAdapterMy);
        mGridViewMy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // mListDataOther is assigned later, in initAllMenu, but clicks only arrive after
                // onCreate has finished.
                if (!mGridViewMy.getIsDrag()) {//触摸事件不处理，在拖动状态不处理
                    //向已有菜单移动
                    exchange(mListDataMy, mListDataOther, position);
                }
            }
        });
    }

    private void initAllMenu() {
        mListDataAll = MenuManager.queryMenu(mContext);
        mListDataOther = new ArrayList<Menu>();
        // Each menu's id is compared against every id in the user's list. A null entry never
        // matches, so it passes into the remaining list.
        for (Menu m : mListDataAll) {
            boolean isMyList = false;
            for (Menu mm : mListDataMy) {
                if (m != null && mm != null && m.getId() == mm.getId()) {//在是我的列表里面，就不显示
                    isMyList = true;
                    break;
                }
            }
            if (!isMyList) {//不是已有列表里面，就显示
                mListDataOther.add(m);
            }
        }
        mGridViewAll = (GridView) findViewById(com.jalvario.special.R.id.gridview);
        mGridViewAll.setNumColumns(NUM_COLUMNS);
        mAdapterAll = new MenuAdapter(mContext, mListDataOther, false);
        mGridViewAll.setAdapter(mAdapterAll);
        mGridViewAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //向已有列表移动
                exchange(mListDataOther, mListDataMy, position);
            }
        });
    }

    private void refreshMenu() {
        // Tells both grids to redraw after exchange has changed the lists their adapters were
        // built with.
        mAdapterMy.notifyDataSetChanged();
        mAdapterAll.notifyDataSetChanged();
    }

    /**
     * 互相交换两个列表中的数据
     *
     * @param src      源
     * @param des      目标
     * @param position 移动position的位置内容从源到目标
     */
    public void exchange(List<Menu> src, List<Menu> des, int position) {
        // position must lie between 0 and src.size() - 1.
        int srclen = src.size();
        int deslen = des.size();
        Menu menu = src.get(position);
        for (int i = position + 1; i < srclen; i++) {
            src.get(i).setOrderOff(-1); //在原先位置以后的往前挪一个位置
        }
        // remove(Object) drops the first element equal to menu rather than going by index.
        src.remove(menu);  //在原始位置删除
        // Sorts src again by Menu's natural ordering after the entries above have shifted.
        Collections.sort(src);
        // The moved entry's order becomes the old size of des, so it takes the last slot. For
        // example, with three entries in des it gets order 3 and index 3. The post-increment has
        // no later effect.
        menu.setOrder(deslen++); //在目的列表最后一下位置
        des.add(menu);
        refreshMenu();
        // The user's list is saved whichever direction the entry moved.
        MenuManager.saveMyMenu(mContext, mListDataMy);
    }

}
