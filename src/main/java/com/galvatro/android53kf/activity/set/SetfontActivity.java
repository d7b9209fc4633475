/*
 * Lets the user pick a chat and menu font size with a 0 to 100 seek bar and previews it in a list
 * of three sample rows. On start, the saved size is turned back into a bar position and the rows
 * are built at that size. Each bar change posts message 1 to mHandler. The handler turns the
 * current position into a size from 12 to 22 and rebuilds the rows with a new adapter. The size
 * and the raw position are saved only when a drag ends, in onStopTrackingTouch.
 */
package com.galvatro.android53kf.activity.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.adapter.SetFontAdapter;
import com.galvatro.android53kf.entities.FontSizeEntity;
import com.galvatro.android53kf.unit.ConfigManger;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置字体大小Acitvity
 */
public class SetfontActivity extends MainFramentActivity implements SeekBar.OnSeekBarChangeListener {


    private static final String TAG = SetfontActivity.class.getSimpleName();
    private ListView fontList ;
    private SeekBar seekBar;
    /**
     * Shared by both row builders; setFontSizeEntity clears it before refilling, so the preview
     * holds exactly three rows.
     */
    List<FontSizeEntity> list = new ArrayList<FontSizeEntity>();
    private SetFontAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_fontset);

        // Any failure while finding views or reading settings is only logged, and the screen stays
        // open as far as it got.
        try {
            FindView();
            showItems();
        }catch (Exception e){
            Log.e(TAG , "onCreate : "+e.toString());
        }


    }
    // 寻找控件
    void FindView(){
        fontList = (ListView)findViewById(R.id.text_list);
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        // With a 0..100 range, every 10 steps of progress equal one point of font size.
        seekBar.setMax(100);
        // The raw position is restored first, but showItems then sets the bar again from the saved
        // size.
        seekBar.setProgress(ConfigManger.getInstance(this).getInt("Font_progress"));
        seekBar.setOnSeekBarChangeListener(this);


    }
    // 显示列表项
    private void showItems() {
            // Reads 0 when no size has been saved; getFontSizeEntity treats that as the default.
            long fontsize = ConfigManger.getInstance(this).getLong("Setting_FontSize");
            adapter = new SetFontAdapter(this, getFontSizeEntity((int) fontsize));
            fontList.setAdapter(adapter);


    }


    // 获取字体sized内容源
    private List<FontSizeEntity> getFontSizeEntity(int fontszie) {
        if (fontszie == 0)
        {
            fontszie = 15;

        }
        // Inverse of the handler's mapping: 15 gives (15-12)*10 = 30, and 22 gives 100.
        final int progress1 = (fontszie-12) * 10;
        // The listener is already registered, so a real change here runs onProgressChanged and
        // queues a rebuild through the handler.
        seekBar.setProgress(progress1);
        FontSizeEntity entity1 = new FontSizeEntity("你可以调动滑块来改变字体的大小" , 1 ,fontszie);
        FontSizeEntity entity2 = new FontSizeEntity("迫不及待了!" , 2 ,fontszie);
        FontSizeEntity entity3 = new FontSizeEntity("快来试试，或许不错奥! \n 聊天和菜单的字体将会改变大小噢", 1 ,fontszie);
        list.add(entity1);
        list.add(entity2);
        list.add(entity3);

        return list;
    }
    // 监听seekBar 改变
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

          // Fires for both user and code changes; the handler reads the bar's current position,
          // not this progress argument.
          mHandler.sendEmptyMessage(1);


    }

    /**
     * Created with the no-argument constructor, so it is bound to the creating thread's looper and
     * swaps adapters on the UI thread; cases 2 to 5 apply fixed sizes 14, 16, 18 and 20.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg){

            int fontsize;
            switch (msg.what) {
                case 1:
                    // Progress 0..100 maps to 12..22 with integer division, as onStopTrackingTouch
                    // saves it. For example, 37 * 10 / 100 + 12 = 15.
                    fontsize = (seekBar.getProgress() * 10 / 100) + 12;
                    setFontSizeEntity(fontsize);
                    break;
                case 2:
                    setFontSizeEntity(14);
                    break;
                case 3:
                    setFontSizeEntity(16);
                    break;
                case 4:
                    setFontSizeEntity(18);
                    break;
                case 5 :
                    setFontSizeEntity(20);
                    break;
            }
        };
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress() ;
        // Integer division floors partial steps, for example 45 * 10 / 100 = 4, giving 16.
        int fontsize = progress * 10 / 100 + 12;
        ConfigManger.getInstance(this).setLong("Setting_FontSize" , (long)fontsize);
        ConfigManger.getInstance(this).setInt("Font_progress" , progress);

    }

    // 设置FontSizeEntity
    private void setFontSizeEntity(int fontsize){
        FontSizeEntity entity1 = new FontSizeEntity("你可以调动滑块来改变字体的大小" , 1 ,fontsize);
        FontSizeEntity entity2 = new FontSizeEntity("迫不及待了!" , 2 ,fontsize);
        FontSizeEntity entity3 = new FontSizeEntity("快来试试，或许不错噢! 聊天和菜单的字体将会改变大小噢", 1 ,fontsize);
        list.clear();
        list.add(entity1);
        list.add(entity2);
        list.add(entity3);
        // A fresh adapter is set each time instead of notifying the old one, so fontList always
        // shows the newly built rows.
        adapter = new SetFontAdapter(this, list);
        fontList.setAdapter(adapter);
    }

    /**
     * Reacts only to clicks in the list with id set_fontsetting_list, and saves the size taken
     * from the clicked row's tag.
     */
    class onItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (parent.getId()) {
                // 点击设置字体大小
                case R.id.set_fontsetting_list:
                        // The tag's text must parse as a long, or Long.valueOf throws
                        // NumberFormatException.
                        ConfigManger.getInstance(SetfontActivity.this).setLong("Setting_FontSize",Long.valueOf(view.getTag().toString()));
                        adapter.notifyDataSetChanged();

                    break;

                default:
                    break;
            }
        }


    }

}
