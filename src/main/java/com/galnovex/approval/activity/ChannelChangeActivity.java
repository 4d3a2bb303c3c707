/*
 * Lets the user choose and order the app's channels (任务, 单据, 查询, 设置, 找人), stored as table rows
 * with a flag ("1" selected, "0" not) and an ordernum. When the table is empty, it seeds the five
 * rows and marks and numbers the defaults from the app's menu-order setting. The upper grid lists
 * all channels, and tapping an unselected one selects it. The lower draggable grid lists selected
 * channels in ordernum order, and tapping one unselects it, except 设置. Each helper opens its own
 * ChannelsDao and closes it, and grid positions map to rows on the assumption that a row's _id
 * equals its 1-based place in the full list.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lele.drag.util.Configure;
import com.lele.drag.view.DragGridView;
import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.db.dao.ChannelsDao;
import com.galnovex.approval.model.Channels;
import com.galnovex.approval.widget.adapter.GridViewAdapter;
import com.galnovex.push.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 : 客户端频道排序
 */
public class ChannelChangeActivity extends SecondActivity {
    private Context mContext;
    private GridView gridViewAll;
    private DragGridView gridViewSelect;
    /**
     * Both grids use five columns, matching the five seeded channels.
     */
    public final static int NUM_COLUMNS = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register);
        mContext = this;

        // 配置初始化
        Configure.init(this);

        initData();
        initView();
    }

    private void initData() {
        // 判断频道表是否为空
        if (queryChannels("").size() == 0) {
            insertChannels();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("重启客户端频道排序生效");
                finish();
            }
        });

        mSubmitView.setVisibility(View.GONE);
        mSubmitSaveView.setVisibility(View.VISIBLE);
        // Saving only confirms with a toast, since every tap has already written its change
        // through updateChannel.
        mSubmitSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("保存成功");
            }
        });

        mTitleCenterText.setText(mContext.getResources().getString(com.jalvario.special.R.string.channel_change)); // 频道排序

        // 整个列表
        gridViewAll = (GridView) findViewById(com.jalvario.special.R.id.gridview);
        gridViewAll.setNumColumns(NUM_COLUMNS);
        GridViewAdapter adapter = new GridViewAdapter(mContext, queryChannels(""), queryChannelsname("1"), "all");

        gridViewAll.setAdapter(adapter);
        gridViewAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 判断此频道是否被选择
                if ("0".equals(queryChannelFlag(position + 1))) {
                    // 修改频道被选择的状态和order
                    updateChannel(position, "1");

                    // 刷新适配器
                    refresh("all");
                }
            }
        });

        // 在用选择过的列表
        gridViewSelect = (DragGridView) findViewById(com.jalvario.special.R.id.gridview_all);
        gridViewSelect.setNumColumns(NUM_COLUMNS);
        GridViewAdapter adapterall = new GridViewAdapter(mContext, queryChannels("1"), queryChannelsname("1"), "select");
        gridViewSelect.setAdapter(adapterall);

        gridViewSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // queryChannels(int) returns the name of the selected channel at this position in
                // ordernum order, so position indexes the lower grid.
                if ("设置".equals(queryChannels(position))) { // "设置"频道不可删除
                    showToast("请勿删除“设置”频道");
                } else {
                    // While getIsDrag reports a drag, a tap does not unselect the channel.
                    if (!gridViewSelect.getIsDrag()) {
                        updateChannel(position, "0"); // 修改flag

                        refresh("select"); // 刷新列表
                    }
                }
            }
        });
    }

    // 数据库中插入数据
    private void insertChannels() {
        // 频道ID
        List<Integer> channel = new ArrayList<Integer>();
        channel.add(com.jalvario.special.R.drawable.tab_myjob_pressed);      // 任务
        channel.add(com.jalvario.special.R.drawable.tab_mybill_pressed);     // 单据
        channel.add(com.jalvario.special.R.drawable.tab_search_pressed);     // 查询
        channel.add(com.jalvario.special.R.drawable.tab_setting_pressed);    // 设置
        channel.add(com.jalvario.special.R.drawable.tab_searchman_pressed);  // 找人
        
        // 频道名
        List<String> namelist = new ArrayList<String>();
        namelist.add("任务");
        namelist.add("单据");
        namelist.add("查询");
        namelist.add("设置");
        namelist.add("找人");

        List<Channels> mChannelsList = new ArrayList<Channels>();

        // The id and name lists are paired by index, so channel i gets name i; every row starts
        // unselected with ordernum 0.
        for (int i = 0; i < channel.size(); i++) {
            Channels entity = new Channels();
            entity.channel = channel.get(i);
            entity.flag = "0";
            entity.ordernum = 0;
            entity.channelname = namelist.get(i);
            mChannelsList.add(entity);
        }

        // 获取APP配置默认频道
        String[] orders = UtilData.getMenuOrder(mContext).split(",");
        // Each entry is a 1-based index into the seeded list, and its place in the string becomes
        // its ordernum. For example, "2,1,4" selects 单据 as ordernum 1, 任务 as 2 and 设置 as 3, and
        // leaves 查询 and 找人 unselected.
        for (int i = 0; i < orders.length; i++) {
            int order = i + 1;
            mChannelsList.get(Integer.parseInt(orders[i]) - 1).ordernum = order;
            mChannelsList.get(Integer.parseInt(orders[i]) - 1).flag = "1";
        }

        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);
        dao.insertList(mChannelsList);
        dao.closeDatabase(false);
    }

    // 判断频道是否被选用
    private String queryChannelFlag(int position) {
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);

        // Returns the flag of the first row whose _id matches; callers pass 1-based positions.
        List<Channels> channel = dao.queryList(null, " _id = ? ", new String[] { String.valueOf(position) }, null, null, null, null);
        String flag = channel.get(0).flag;

        dao.closeDatabase(false);
        return flag;
    }

    private int queryOrderNum(int position) {
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);

        List<Channels> channels = dao.queryList(null, " flag = ? ", new String[] { "1" }, null, null, "ordernum ASC", null);
        // position indexes the selected channels sorted by ordernum ascending, so the last index
        // yields the highest ordernum.
        int ordernum = channels.get(position).ordernum;

        dao.closeDatabase(false);
        return ordernum;
    }

    // 查询选择和未选择的频道名称
    private List<String> queryChannelsname(String flag) {
        List<String> list = new ArrayList<String>();
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);

        List<Channels> channels = null;
        // An empty flag returns every row unfiltered; any other value filters by flag and sorts by
        // ordernum. queryChannels(String) uses the same rule, so names and ids from the two
        // methods line up by index.
        if ("".equals(flag)) {
            channels = dao.queryList();
        } else {
            channels = dao.queryList(null, " flag = ? ", new String[] { flag }, null, null, "ordernum ASC", null);
        }

        for (int i = 0; i < channels.size(); i++) {
            list.add(channels.get(i).channelname);
        }

        dao.closeDatabase(false);
        return list;
    }

    // 查询选择和未选择的频道
    private List<Integer> queryChannels(String flag) {
        List<Integer> list = new ArrayList<Integer>();
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);

        List<Channels> channels = null;
        if ("".equals(flag)) {
            channels = dao.queryList();
        } else {
            channels = dao.queryList(null, " flag = ? ", new String[] { flag }, null, null, "ordernum ASC", null);
        }

        // Channels are identified by the drawable resource id stored in the channel column.
        for (int i = 0; i < channels.size(); i++) {
            list.add(channels.get(i).channel);
        }

        dao.closeDatabase(false);
        return list;
    }

    private String queryChannels(int position) {
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);

        List<Channels> channels = dao.queryList(null, " flag = ? ", new String[] { "1" }, null, null, "ordernum ASC", null);
        dao.closeDatabase(false);

        // The rows are already loaded, so closing the DAO before indexing the list is fine.
        return channels.get(position).channelname;
    }

    // 修改频道状态
    private void updateChannel(int position, String flag) {
        List<Integer> lstDate = null;

        // 选择未主列表
        if ("1".equals(flag)) {
            lstDate = queryChannels("");
        } else {
            lstDate = queryChannels("1");
        }

        List<Integer> channelList = queryChannels("");
        for (int i = 0; i < channelList.size(); i++) {
            // Finds the chosen channel's place in the full list by matching drawable id; i + 1
            // then becomes the _id of the row to update.
            if (channelList.get(i).equals(lstDate.get(position))) {
                ChannelsDao dao = new ChannelsDao(mContext);
                dao.startReadableDatabase(false);

                Channels channels = new Channels();
                channels._id = i + 1;
                channels.channel = lstDate.get(position);
                channels.flag = flag;
                // The channel gets the next ordernum after the current highest selected one, or 1
                // if none is selected. For example, selected ordernums 1, 2, 3 give
                // queryOrderNum(2) = 3, so the new value is 4; this applies on unselect too.
                if (queryChannels("1").size() == 0) {
                    channels.ordernum = 1;
                } else {
                    channels.ordernum = queryOrderNum(queryChannels("1").size() - 1) + 1;
                }

                dao.update(channels);

                dao.closeDatabase(false);
            }
        }
    }

    // 刷新频道列表
    private void refresh(String flag) {
        // Ids and names both come from selected rows in ordernum order, so they stay paired by
        // index; flag is passed to the adapter as its mode.
        GridViewAdapter adapterall = new GridViewAdapter(mContext, queryChannels("1"), queryChannelsname("1"), flag);
        gridViewSelect.setAdapter(adapterall);
    }

    // 判断设置在频道排序界面中存在
    @SuppressWarnings("unused")
    private boolean isSettingExist() {
        ChannelsDao dao = new ChannelsDao(mContext);
        dao.startReadableDatabase(false);

        List<Channels> channels = dao.queryList(null, " flag = ? ", new String[] { "1" }, null, null, null, null);
        dao.closeDatabase(false);

        // Returns true as soon as any selected row is named 设置.
        for (int i = 0; i < channels.size(); i++) {
            if ("设置".equals(channels.get(i).channelname)) {
                return true;
            }
        }
        return false;
    }
}
