/*
 * Shows a list menu of three match modes, each row with its own icon, and plays a bubble sound on
 * taps. Tapping a row matches its text against the three labels, starts the matching activity and
 * closes this menu. The sound pool is loaded in onCreate, so it is ready before any tap handler
 * plays it.
 */
package com.example.finger_guessing;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class MainActivity extends ListActivity {
	/**
	 * Sound id that ties the clip loaded in onCreate to the later play calls.
	 */
	private final int BUBBLE = 1;

	private PlaySoundPool psp;
 
	// 方便起见，在Java源代码中建立要显示的列表项
	private static final String[] items = { "二人裁决", "组队裁决", "蓝牙对战" };
 
	// 第一次启动本活动所调用的方法
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 显示主活动的布局
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
 
		setListAdapter(new IconicAdapter());
 
		// 音效播放器初始化
        psp = new PlaySoundPool(this);
        psp.loadSfx(R.raw.bubble, BUBBLE);
	}
 
	// 根据布局文件中的菜单创建出所要显示的选项按钮
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 显示主活动的菜单
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
 
	// 列表里的选项被点击后的响应
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The sound is played before navigation, so the tap is heard even though this activity
		// finishes right after.
		psp.play(BUBBLE, 0);
		
		// 得到被点击位置的文本内容
		String selectedStr = l.getItemAtPosition(position).toString();
 
		// 将文本内容与定义中每个数组元素对比，使之与哪场比赛相对应
		if (selectedStr.equals("二人裁决")) {
			// 利用意图跳转，跳到二人裁决活动去
			Intent intent = new Intent();
			intent.setClass(this, DuelActivity.class);
			startActivity(intent);
			// Finishing removes the menu, so going back from the started activity does not return
			// to this list.
			finish();
		} else if (selectedStr.equals("组队裁决")) {
			// 利用意图跳转，跳到组队裁决活动去
			Intent intent = new Intent();
			intent.setClass(this, TeamActivity.class);
			startActivity(intent);
			finish();
		} else if (selectedStr.equals("蓝牙对战")) {
			// 利用意图跳转，跳到蓝牙对战活动去
			Intent intent = new Intent();
			intent.setClass(this, DuelBluetoothActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public void onFaceWelcomeClick(View theImageView) {
		psp.play(BUBBLE, 0);
	}
	
	
    // 为ListView定义Adapter（一个ArrayAdapter的子类）
    class IconicAdapter extends ArrayAdapter<String> {
 
    	// 建立适配器
    	IconicAdapter() {
    		// Each row uses the row layout, and the adapter writes the items string into its label
    		// view.
    		super(MainActivity.this, R.layout.row, R.id.label, items);
    	}
 
    	// 为列表里显示的每项编辑布局
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// 调用要在ListView里显示的逐行布局
    		View row = super.getView(position, convertView, parent);
    		
			// 根据不同的比赛类型更改图标
    		ImageView icon = (ImageView) row.findViewById(R.id.icon);
 
    		// Rows may be recycled views, so the icon is set again for every position; each of the
    		// three labels has a branch.
    		if (items[position].equals("二人裁决")) {
    			icon.setImageResource(R.drawable.duel);
    		} else if (items[position].equals("组队裁决")) {
    			icon.setImageResource(R.drawable.team);
    		} else if (items[position].equals("蓝牙对战")) {
    			icon.setImageResource(R.drawable.duel_bluetooth);
    		}
    		
    		return row;
    	}
    }
}
