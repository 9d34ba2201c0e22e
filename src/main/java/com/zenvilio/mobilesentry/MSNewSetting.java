/*
 * Lets the user edit the monitor and location intervals, the nearby range, a region and a group.
 * saveData checks these values and stores them both in the "MSDATA" preferences and in the
 * MSDocument singleton. onCreate takes the target and group lists from MSDocument, and init fills
 * every field from the singleton's current values. Region labels are turned into id strings and
 * back by matching chains in init, saveData and selectgroup, which must all agree with the items
 * array. The dialogs only change field text; nothing is stored until saveData passes its checks.
 */
package com.zenvilio.mobilesentry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvilio.mobilesentry.data.MSDocument;
import com.zenvilio.mobilesentry.data.MSGroup;
import com.zenvilio.mobilesentry.data.Target;

import java.util.ArrayList;
import java.util.List;

public class MSNewSetting extends Activity {
	private EditText monitorIntervalEditText;// 监控接口时间间隔
	private EditText locIntervalEditText;// 定位时间间隔
	private EditText nearAreaEditText;// 附近安防单位距离范围

	private Button saveButton;// 保存设置按键
	private EditText selectRegionEditText;// 显示选择的区域名称
	private EditText selectGroupEditText;// 显示选择的分组名称

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * Labels must equal the strings compared in init, saveData and selectgroup exactly, inner
	 * spaces included. The last entry means no region and is saved as "000000".
	 */
	String[] items = { "杭 州", "萧 山", "余 杭", "桐 庐", "淳 安", "建 德", "富 阳", "临 安",
			"只 选 组" };// 选择区域对话框中的内容
	private String selectGroupId;
	private ArrayList<Target> targetList = new ArrayList<Target>();// 保存用户能监控的全部目标
	private List<MSGroup> targetGroupArrayList = new ArrayList<MSGroup>();// 保存用户能监控的全部组对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mssetting);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		targetList = MSDocument.getInstance().getTargetList();
		targetGroupArrayList = MSDocument.getInstance().getGruopList();

		init();
	}

	private String[] groups;

	// 初始化，填写相应的内容
	private void init() {
		monitorIntervalEditText = (EditText) findViewById(R.id.monitorinterval);
		locIntervalEditText = (EditText) findViewById(R.id.locinterval);
		nearAreaEditText = (EditText) findViewById(R.id.neararea);
		selectRegionEditText = (EditText) findViewById(R.id.regionedittext);
		selectGroupEditText = (EditText) findViewById(R.id.groupedittext);
		saveButton = (Button) findViewById(R.id.savebutton);
		// 点击区域框选择区域 (布局与 MSSetting 共用, 那里没有 selectregion, 故不在布局中注册)
		selectRegionEditText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectregion(v);
			}
		});

		preferences = getSharedPreferences("MSDATA", Activity.MODE_PRIVATE);
		editor = preferences.edit();

		monitorIntervalEditText.setText(MSDocument.getInstance()
				.getMonitorInterval() + "");
		locIntervalEditText.setText(MSDocument.getInstance().getLocInterval()
				+ "");
		nearAreaEditText.setText(MSDocument.getInstance().getNearArea() + "");

		// Any id other than the eight listed, including "000000", is shown as the no-region label.
		String regionid = MSDocument.getInstance().getRegion();
		if (regionid.equals("330100")) {
			selectRegionEditText.setText("杭 州");
		} else if (regionid.equals("330109")) {
			selectRegionEditText.setText("萧 山");
		} else if (regionid.equals("330110")) {
			selectRegionEditText.setText("余 杭");
		} else if (regionid.equals("330122")) {
			selectRegionEditText.setText("桐 庐");
		} else if (regionid.equals("330127")) {
			selectRegionEditText.setText("淳 安");
		} else if (regionid.equals("330182")) {
			selectRegionEditText.setText("建 德");
		} else if (regionid.equals("330183")) {
			selectRegionEditText.setText("富 阳");
		} else if (regionid.equals("330185")) {
			selectRegionEditText.setText("临 安");
		} else {
			selectRegionEditText.setText("只 选 组");
		}

		String groupid = MSDocument.getInstance().getGroupId();
		// Each group that does not match writes the no-group label, and the first match overwrites
		// it and stops the loop. The default id "111111" therefore shows as no group unless some
		// group has that id, and an empty list leaves the field unchanged.
		for (int i = 0; i < targetGroupArrayList.size(); i++) {
			if (targetGroupArrayList.get(i).getId().equals(groupid)) {
				selectGroupEditText.setText(targetGroupArrayList.get(i)
						.getName());
				break;
			} else {
				selectGroupEditText.setText("不选择分组");
			}
		}
	}

	/** 将设置的相应选项的内容保存到SharedPreference中 **/
	public void saveData(View v) {
		// 判断输入的合法性
		if (monitorIntervalEditText.getText().toString().equals("")
				|| locIntervalEditText.getText().toString().equals("")
				|| nearAreaEditText.getText().toString().equals("")) {

			WinBase.AlertBox(this, "保存失败！输入内容不能为空！");
		} else {

			// The allowed ranges are 5 to 600 for the monitor interval, 1 to 600 for the location
			// interval and 1000 to 100000 for the nearby range. For example, 30, 5 and 2000 pass,
			// but a monitor interval of 3 is rejected. Text that is not a whole number makes
			// parseInt throw NumberFormatException.
			if ((Integer.parseInt(monitorIntervalEditText.getText().toString()) < 5 || Integer
					.parseInt(monitorIntervalEditText.getText().toString()) > 600)
					|| (Integer.parseInt(locIntervalEditText.getText()
							.toString()) < 1 || Integer.parseInt(locIntervalEditText
							.getText().toString()) > 600)
					|| (Integer.parseInt(nearAreaEditText.getText().toString()) < 1000 || Integer
							.parseInt(nearAreaEditText.getText().toString()) > 100000)) {

				WinBase.AlertBox(this, "保存失败！输入不符合要求，请重新输入！");
			} else {
				// 区域选择的保存
				String regionstr = selectRegionEditText.getText().toString();
				// Uses the same label-to-id mapping as selectgroup; the no-region label and any
				// other text store "000000".
				if (regionstr.equals("杭 州")) {
					editor.putString("regionid", "330100");
					MSDocument.getInstance().setRegion("330100");
				} else if (regionstr.equals("萧 山")) {
					editor.putString("regionid", "330109");
					MSDocument.getInstance().setRegion("330109");
				} else if (regionstr.equals("余 杭")) {
					editor.putString("regionid", "330110");
					MSDocument.getInstance().setRegion("330110");
				} else if (regionstr.equals("桐 庐")) {
					editor.putString("regionid", "330122");
					MSDocument.getInstance().setRegion("330122");
				} else if (regionstr.equals("淳 安")) {
					editor.putString("regionid", "330127");
					MSDocument.getInstance().setRegion("330127");
				} else if (regionstr.equals("建 德")) {
					editor.putString("regionid", "330182");
					MSDocument.getInstance().setRegion("330182");
				} else if (regionstr.equals("富 阳")) {
					editor.putString("regionid", "330183");
					MSDocument.getInstance().setRegion("330183");
				} else if (regionstr.equals("临 安")) {
					editor.putString("regionid", "330185");
					MSDocument.getInstance().setRegion("330185");
				} else {
					editor.putString("regionid", "000000");
					MSDocument.getInstance().setRegion("000000");
				}

				// 分组的保存
				for (int i = 0; i < targetGroupArrayList.size(); i++) {// 通过显示的名字得到对应的组的id
					if (targetGroupArrayList.get(i).getName()
							.equals(selectGroupEditText.getText().toString())) {
						selectGroupId = targetGroupArrayList.get(i).getId();
						break;
					}
				}
				// The no-group label overrides any name match and stores "111111", the same
				// default MSLogin uses when no groupid is saved.
				if (selectGroupEditText.getText().toString().equals("不选择分组")) {
					selectGroupId = "111111";
				}
				editor.putString("groupid", selectGroupId);
				MSDocument.getInstance().setGroupId(selectGroupId);

				// 监控接口时间间隔、定位接口时间间隔和附近安防距离范围的保存
				editor.putInt("monitorTime", Integer
						.parseInt(monitorIntervalEditText.getText().toString()));
				editor.putInt("locTime", Integer.parseInt(locIntervalEditText
						.getText().toString()));
				editor.putInt("neararea", Integer.parseInt(nearAreaEditText
						.getText().toString()));
				// commit writes the preferences synchronously before the singleton is updated, so
				// both hold the same values by the time the alert appears.
				editor.commit();

				MSDocument.getInstance().setMonitorInterval(
						Integer.parseInt(monitorIntervalEditText.getText()
								.toString()));
				MSDocument.getInstance().setLocInterval(
						Integer.parseInt(locIntervalEditText.getText()
								.toString()));
				MSDocument.getInstance().setNearArea(
						Integer.parseInt(nearAreaEditText.getText().toString()));

				Log.v("MS", MSDocument.getInstance().getRegion());
				Log.v("MS", MSDocument.getInstance().getGroupId());

				WinBase.AlertBoxExit(this, "保存成功！");
			}
		}
	}

	/** 选择区域按键 **/
	public void selectregion(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择区域")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the region text changes; the group field is not reset, so a group
						// chosen under another region stays until it is changed.
						selectRegionEditText.setText(items[which]);
					}
				});
		builder.create().show();
	}

	/** 选择组按键 **/
	public void selectgroup(View v) {
		String regionstr = selectRegionEditText.getText().toString();

		String regionid = "";
		if (regionstr.equals("杭 州")) {
			regionid = "330100";
		} else if (regionstr.equals("萧 山")) {
			regionid = "330109";
		} else if (regionstr.equals("余 杭")) {
			regionid = "330110";
		} else if (regionstr.equals("桐 庐")) {
			regionid = "330122";
		} else if (regionstr.equals("淳 安")) {
			regionid = "330127";
		} else if (regionstr.equals("建 德")) {
			regionid = "330182";
		} else if (regionstr.equals("富 阳")) {
			regionid = "330183";
		} else if (regionstr.equals("临 安")) {
			regionid = "330185";
		} else {
			regionid = "000000";
		}

		// With no region selected, every group is offered, with the no-group label appended last.
		if (regionid.equals("000000")) {
			final String[] groups = new String[targetGroupArrayList.size() + 1];
			for (int i = 0; i < targetGroupArrayList.size(); i++) {
				groups[i] = targetGroupArrayList.get(i).getName();
			}
			groups[targetGroupArrayList.size()] = "不选择分组";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择分组")
					.setItems(groups, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							selectGroupEditText.setText(groups[which]);
						}
					});
			builder.create().show();
		} else {
			// Collects the group id of each target in the chosen region, so a group with several
			// such targets appears once per target until the pass below.
			List<String> gid = new ArrayList<String>();
			for (int i = 0; i < targetList.size(); i++) {
				Target target = targetList.get(i);
				if (target.getRegionId().equals(regionid)) {
					gid.add(target.getGid());
				}
			}
			// Removes duplicates by comparing each position i with every later one, walking j down
			// from the end so a removal never shifts an index still to be checked. The first
			// occurrence is kept, e.g. [A, B, A, B] becomes [A, B].
			for (int i = 0; i < gid.size() - 1; i++) {
				for (int j = gid.size() - 1; j > i; j--) {
					if (gid.get(j).equals(gid.get(i))) {
						gid.remove(j);
					}
				}
			}
			groups = new String[gid.size() + 1];
			for (int i = 0; i < gid.size(); i++) {
				// Maps each id to its group's name; an id with no matching group leaves a null
				// entry.
				for (int j = 0; j < targetGroupArrayList.size(); j++) {
					if (gid.get(i).equals(targetGroupArrayList.get(j).getId())) {
						groups[i] = targetGroupArrayList.get(j).getName();
					}
				}

			}
			// The no-group label always fills the last slot, so two distinct ids give a three-item
			// list.
			groups[gid.size()] = "不选择分组";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择分组")
					.setItems(groups, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							selectGroupEditText.setText(groups[which]);
						}
					});
			builder.create().show();
		}
	}
}
