/*
 * BaseAdapter for an eleven-key login code keypad: digits 1 to 9, then a backspace key, then 0, in
 * the order of keys. getView inflates or recycles a key view through a KeyViewHolder and draws the
 * backspace position as an icon with no background or text. It wires each button to report its
 * position to the click listener, which must be set before any key is pressed.
 */
package com.quatalio.astros_server.groupsharing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.quatalio.astros_server.miraair.R;

public class GroupSharingLoginCodeAdapter extends BaseAdapter {
    /**
     * Each constant is a position in keys; 0 sits at 10 because the backspace key comes before it
     * at 9.
     */
    public static final int LOGIN_CODE_1 = 0;
    public static final int LOGIN_CODE_2 = 1;
    public static final int LOGIN_CODE_3 = 2;
    public static final int LOGIN_CODE_4 = 3;
    public static final int LOGIN_CODE_5 = 4;
    public static final int LOGIN_CODE_6 = 5;
    public static final int LOGIN_CODE_7 = 6;
    public static final int LOGIN_CODE_8 = 7;
    public static final int LOGIN_CODE_9 = 8;
    public static final int LOGIN_CODE_BACK = 9;
    public static final int LOGIN_CODE_0 = 10;

    public onLoginCodeClickListener loginCodeClickListener;

    public Context context;

    public String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "0"};

    public interface onLoginCodeClickListener{
        void onLoginCodeClick(View v, int pos);
    }

    public GroupSharingLoginCodeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    /**
     * Keys are identified by position alone, so getItem and getItemId carry no data.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final KeyViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.login_code_kb_item, parent, false);
            holder = new KeyViewHolder();
            holder.button = convertView.findViewById(R.id.btn_login_code);
            holder.backspaceIcon = convertView.findViewById(R.id.img_backspace);
            // Saved on the first inflate, before any setBackground(null), so a recycled view that
            // showed backspace can get its background back when reused for a digit.
            holder.defaultBackground = holder.button.getBackground();
            convertView.setTag(holder);
        }else{
            holder = (KeyViewHolder) convertView.getTag();
        }

        // Both branches reset the background, text and icon, because a recycled view may last have
        // shown the other kind of key.
        if(position == LOGIN_CODE_BACK) {
            holder.button.setBackground(null);
            holder.button.setText("");
            holder.backspaceIcon.setVisibility(View.VISIBLE);
        }else{
            holder.button.setBackground(holder.defaultBackground);
            holder.button.setText(keys[position]);
            holder.backspaceIcon.setVisibility(View.GONE);
        }

        // A fresh listener replaces the old one on every bind, so a recycled button reports its
        // current position.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginCodeClickListener.onLoginCodeClick(v, position);
            }
        });
        return convertView;
    }

    public void setOnLoginCodeClickListener(onLoginCodeClickListener loginCodeClickListener) {
        this.loginCodeClickListener = loginCodeClickListener;
    }

    public class KeyViewHolder {
        public Button button;
        public ImageView backspaceIcon;
        public Drawable defaultBackground;
    }
}
