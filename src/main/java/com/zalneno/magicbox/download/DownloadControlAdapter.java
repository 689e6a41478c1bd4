/*
 * Backs a list of unfinished downloads with one DownloadItem row per LzxDownloadInfo, recycling
 * rows and refreshing both the list and the MiddleBar count from the database when a download
 * finishes.
 */
package com.zalneno.magicbox.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalneno.magicbox.base.MiddleBar;
import com.zalneno.magicbox.db.LzxDBManager;
import com.zalneno.magicbox.db.LzxDownloadInfo;

import java.util.List;

public class DownloadControlAdapter extends BaseAdapter{

    private Context context;
    private List<LzxDownloadInfo> loadInfos;
    public MiddleBar bar;
    private LzxDBManager downloadDBManager;

    public DownloadControlAdapter(Context _context, List<LzxDownloadInfo> _loadinfos,MiddleBar _bar) {
        context = _context;
        loadInfos = _loadinfos;
        downloadDBManager = LzxDBManager.getInstance(context);
        bar = _bar;
    }

    /**
     * Re-reads every unfinished info from the database rather than removing the given one, then
     * pushes the new count to the bar before redrawing.
     */
    public void finish(LzxDownloadInfo info){
        loadInfos = LzxDBManager.getInstance(null).getAllUnfinishInfo();
        bar.setSize(loadInfos.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return loadInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return loadInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DownloadItem view;
        // Reuses a recycled row; DownloadItem.init unregisters the row's previous download before
        // binding this one.
        if (convertView == null) {
            view = new DownloadItem(context);
        } else {
            view = (DownloadItem) convertView;
        }
        LzxDownloadInfo info = loadInfos.get(position);
        view.init(info);
        // DownloadItem.updateState casts this tag to LZX_Download, so the adapter's context must
        // be that activity for completion to reach it.
        view.setTag(context);
        return view;

    }

}
