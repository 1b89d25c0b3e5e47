/*
 * Lists accounts with their name, a default avatar, an optional delete button and a lock badge.
 * editable, fixed at construction, decides whether delete shows, and the lock shows whenever the
 * account's passcode is non-null. Tapping delete hands the account to MainActivity.removeAccount,
 * so the context must be that activity.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainActivity;
import com.lite.reddit.R;
import com.model.Account;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
    Context context;

    /**
     * The initial list is replaced by the constructor argument, which is kept as given, so later
     * changes to it show once the list is told the data changed.
     */
    ArrayList<Account> users = new ArrayList<Account>();

    LayoutInflater inflater;

    boolean editable;

    public UserAdapter(Context context, ArrayList<Account> users, boolean editable) {
        this.context = context;
        this.users = users;
        this.editable = editable;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Account getUser(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        UserHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_user, parent, false);
            holder = new UserHolder(view);
            view.setTag(holder);
        } else {
            holder = (UserHolder)view.getTag();
        }
        final Account account = getUser(pos);
        holder.name.setText(account.getName());
        // Set on every bind so a recycled row never keeps another image.
        holder.avatar.setImageResource(R.drawable.ic_default_avatar);
        // Rebound per row so the listener captures this row's account, not the one the recycled
        // view last showed; the cast throws ClassCastException if context is not a MainActivity.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).removeAccount(account);
            }
        });
        if (editable) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        // Only null hides the badge; any non-null passcode, even an empty one, shows the lock.
        if (account.getPasscode() != null) {
            holder.lock.setVisibility(View.VISIBLE);
        } else {
            holder.lock.setVisibility(View.GONE);
        }
        return view;
    }

    private class UserHolder {
        TextView name;

        ImageView avatar, delete, lock;

        public UserHolder(View view) {
            name = (TextView)view.findViewById(R.id.user_name);
            avatar = (ImageView)view.findViewById(R.id.avatar);
            delete = (ImageView)view.findViewById(R.id.delete);
            lock = (ImageView)view.findViewById(R.id.lock);
        }
    }
}
