/*
 * Settings screen that edits the monitor interval, location interval, nearby range, time span and
 * the group shown nearby. onCreate copies MSDocument's groups into groupList and appends a
 * sentinel entry with id "111111" that stands for no group. initUI then loads the four integers
 * from the private "MSDATA" preferences with defaults, shows them, and pushes three of them plus
 * the group id into MSDocument. The group button opens a dialog that lists groupList through
 * GroupAdapter. The save button validates the inputs, writes them to the preferences and
 * MSDocument, and closes with a success message.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置界面：主要参数有：监护监测，个人位置，周边范围，周边查看分组及周边定时刷新
 */
public class MSSetting extends Activity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private EditText monitorintervalText;
	private EditText locintervalText;
	private EditText nearareaText;
	private Button selectgroupButton;
	private Button savebuttonButton;
	private EditText groupedittextText;
	private LayoutInflater inflater;
	private List<MSGroup> groupList;
	/**
	 * groupListSource is MSDocument's list; groupList is a separate copy, so the sentinel entry is
	 * never added to the shared list.
	 */
	private List<MSGroup> groupListSource;
	/**
	 * The selected group id is changed by the dialog and only persisted when saveData succeeds.
	 */
	private String groupId;
	private TextView showVersion;
	private EditText timeSpanText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mssetting);
		groupListSource = MSDocument.getInstance().getGruopList();
		// The capacity is one more than the source size, leaving room for the sentinel appended
		// below.
		groupList = new ArrayList<MSGroup>(groupListSource.size()+1);
		for(int i=0;i<groupListSource.size();i++){
			groupList.add(groupListSource.get(i));
		}
		MSGroup group = new MSGroup();
		// "111111" is the no-group id: getGroupName maps it to the no-group label, and initUI uses
		// it when MSDocument has no group id.
		group.setId("111111");
		group.setName("不选择分组");
		groupList.add(group);
		inflater = LayoutInflater.from(this);
		initUI();
	}
	/** 
	 * 初始化界面控件的参数: 首先从文件中读取各个参数值，然后将这些参数显示在界面上，设置button事件
	 */
	private void initUI(){
		View.OnClickListener buttonListener = new ButtonListener();
		// The file is private to this app. The same "MSDATA" file holds all four numeric settings.
		preferences = getSharedPreferences("MSDATA", MODE_PRIVATE);

		showVersion = (TextView) findViewById(R.id.showVersion);

		monitorintervalText = (EditText)findViewById(R.id.monitorinterval);
		locintervalText = (EditText)findViewById(R.id.locinterval);
		nearareaText = (EditText)findViewById(R.id.neararea);
		groupedittextText = (EditText)findViewById(R.id.groupedittext);
		timeSpanText=(EditText) findViewById(R.id.timeSpan);
		try {
			String versionString = getVersionName();
			showVersion.setText("当前版本:" + versionString);
		} catch (PackageManager.NameNotFoundException e) {
			showVersion.setText("");
		}
		
		//在文件中获取各个参数的值
		int monitorTime = preferences.getInt("monitorTime", 30);
		int locTime = preferences.getInt("locTime", 5);
		int neararea = preferences.getInt("neararea", 2000);
		// The group id comes from MSDocument, not from the groupid key that saveData writes. A
		// null or empty id falls back to the sentinel.
		String groupId = MSDocument.getInstance().getGroupId();
		if(groupId==null||"".equals(groupId)){
			groupId="111111";
		}
		int timeSpan = preferences.getInt("timeSpan", 2);
		this.groupId = groupId;
		//将各个参数信息放置在文本框中
		monitorintervalText.setText(monitorTime + "");
		locintervalText.setText(locTime + "");
		nearareaText.setText(neararea + "");
		groupedittextText.setText(getGroupName(groupId));
		timeSpanText.setText(timeSpan+"");
		//能改各个参数所在的MSDocument文件信息
		MSDocument.getInstance().setMonitorInterval(monitorTime);
		MSDocument.getInstance().setLocInterval(locTime);
		MSDocument.getInstance().setNearArea(neararea);
		MSDocument.getInstance().setGroupId(groupId);

		selectgroupButton = (Button)findViewById(R.id.selectgroup);
		savebuttonButton = (Button)findViewById(R.id.savebutton);
		selectgroupButton.setOnClickListener(buttonListener);
		savebuttonButton.setOnClickListener(buttonListener);

	}
	/**
	 * 获得当前版本号
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	private String getVersionName() throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// A missing package makes initUI show an empty version label instead.
		return packInfo.versionName;
	}
	
	public String getGroupName(String groupId){
		// The checks run in order: no groups, the sentinel id, then null, so a null id never
		// reaches the equals call in the loop. An id with no matching group returns the not-found
		// label.
		if(groupList==null||groupList.size()==0) return "不选择分组";
		if("111111".equals(groupId)) return "不选择分组";
		if(groupId==null) return "不选择分组";
		for(int i=0;i<groupList.size();i++){
			MSGroup group = groupList.get(i);
			if(groupId.equals(group.getId())){
				return group.getName();
			}
		}
		return "未找到相应的组";
	}
	
	/**
	 * 选择要显示的分组
	 */
	public void showSelectGroupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择周边显示的组：");
		builder.setAdapter(new GroupAdapter(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes groupList directly, because GroupAdapter lists the same
						// entries in the same order with the sentinel last.
						MSGroup group = groupList.get(which);
						groupId = group.getId();
						groupedittextText.setText(group.getName());
					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 保存更新系统参数
	 */
	public void saveData() {
		// Empty fields are rejected first, so the range checks below never parse an empty string.
		if (monitorintervalText.getText().toString().equals("")
				|| locintervalText.getText().toString().equals("")
				|| timeSpanText.getText().toString().equals("")
				|| nearareaText.getText().toString().equals("")) {
			WinBase.AlertBox(MSSetting.this, "保存失败！输入内容不能为空！");
		} else {
			// 判断输入的数值是否符合要求范围
			if ((Integer.parseInt(monitorintervalText.getText().toString()) < 5 || Integer
					.parseInt(monitorintervalText.getText().toString()) > 600)
					|| (Integer.parseInt(locintervalText.getText().toString()) < 1 || Integer
							.parseInt(locintervalText.getText().toString()) > 600)
					|| (Integer.parseInt(nearareaText.getText().toString()) < 1000 || Integer
							.parseInt(nearareaText.getText().toString()) > 200000)
					|| (Integer.parseInt(timeSpanText.getText().toString()) < 0 || Integer
							.parseInt(timeSpanText.getText().toString()) > 24)) {

				WinBase.AlertBox(MSSetting.this, "保存失败！输入不符合要求，请重新输入！");
			} else {// 将参数设置到文件中并在文档中声明一下
				editor = preferences.edit();
				editor.putInt("monitorTime", Integer
						.parseInt(monitorintervalText.getText().toString()));
				editor.putInt("locTime", Integer.parseInt(locintervalText
						.getText().toString()));
				editor.putInt("neararea", Integer.parseInt(nearareaText
						.getText().toString()));
				editor.putInt("timeSpan", Integer.parseInt(timeSpanText
						.getText().toString()));
				editor.putString("groupid", groupId);
				// commit writes synchronously, so the file is updated before MSDocument and before
				// the activity exits.
				editor.commit();
				
				MSDocument.getInstance().setMonitorInterval(
						Integer.parseInt(monitorintervalText.getText()
								.toString()));
				MSDocument.getInstance().setLocInterval(
						Integer.parseInt(locintervalText.getText().toString()));
				MSDocument.getInstance().setNearArea(
						Integer.parseInt(nearareaText.getText().toString()));

				MSDocument.getInstance().setGroupId(groupId);
				WinBase.AlertBoxExit(MSSetting.this, "保存成功！");
				
			}
		}

	}

	/**按钮监听事件
	 */
	private final class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both buttons share one listener, which tells them apart by reference.
			if (v == selectgroupButton) {
				showSelectGroupDialog();
			} else if (v == savebuttonButton) {
				saveData();
			} 
		}
	}
	private final class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupList == null ? 0 : groupList.size();
		}
		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The list position serves as the item id.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only their text is reset; new rows are inflated without
			// a parent.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_group_adapter,
						null);
			}
			TextView groupNameText = (TextView) convertView
					.findViewById(R.id.selectGroupName);
			groupNameText.setText(groupList.get(position).getName());
			return convertView;
		}
	}
}
