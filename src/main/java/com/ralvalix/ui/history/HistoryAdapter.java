/*
 * Backs a list of saved account names held in items, one row per entry showing the username next
 * to a close button. Rows are inflated once and then reused through a ViewHolder kept in the view
 * tag, and every bind reattaches the close listener. Removing a row clears the matching remembered
 * login from the "yyrh" preferences and deletes its rows from the user table through SqlLogger. It
 * then drops the entry from items, shows the owning LoginDialog's empty text if nothing is left,
 * and refreshes the list.
 */
package com.ralvalix.ui.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalix.ui.LoginDialog;
import com.ralvalix.util.ResourceUtil;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, so removals made here also change that list.
     */
    public ArrayList<HistoryItem> items;

    SqlLogger dbHelper;
    private LoginDialog owner;

    class ViewHolder {
        TextView accountText;
        ImageView closeButton;
    }
    private LayoutInflater inflater = null;
    private Context context;


    public HistoryAdapter(LoginDialog loginDialog, Context context,
                          ArrayList<HistoryItem> list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(context);
        owner = loginDialog;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the HistoryItem, so callers that need the entry
        // read items directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view to reuse; the holder caches
        // both view lookups so reused rows skip findViewById.
        if(convertView==null){
            convertView=inflater.inflate(ResourceUtil.getLayoutId(context,"yyrh_user_list_item"), parent, false);
            holder = new ViewHolder();
            holder.accountText = convertView.findViewById(ResourceUtil.getViewId(context,"history_account"));
            holder.closeButton = convertView.findViewById(ResourceUtil.getViewId(context,"item_close"));
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        // 复用的View也要绑定当前位置
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);
            }
        });
        holder.accountText.setText(items.get(position).username);
        return convertView;
    }

    private void removeItem(final int position){
        String name = items.get(position).username;
        SharedPreferences sharedPreferences = context.getSharedPreferences("yyrh", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The stored credentials are cleared only when they belong to the removed account, so
        // removing any other account leaves the remembered login in place; commit writes them
        // synchronously.
        if (name.equals(sharedPreferences.getString("username", ""))) {
            editor.remove("username");
            editor.remove("password");
            editor.commit();
        }
        dbHelper = new SqlLogger(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The name is bound as a parameter, and every user row with that name is deleted, not just
        // one.
        db.execSQL("delete from user where name = ?", new Object[]{items.get(position).username});
        db.close();
        items.remove(position);
        // owner must be non-null, since its emptyText is read directly once the last entry is
        // gone.
        if (items.size() == 0) owner.emptyText.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
    }

}
