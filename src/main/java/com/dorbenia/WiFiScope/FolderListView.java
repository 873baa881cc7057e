/*
 * A folder picker built on ListView. At first it shows a two-entry root list: the device root and
 * external storage. Clicking a folder lists the subfolders whose contents can be listed, with a
 * ".." entry first. initFolderListView sets up icons and the click listener, then sets the path.
 * onItemClick changes the path and the depth counter iInDirectoryDeep. Both then call
 * refreshFileList, which rebuilds the adapter from the shared list and copies the path into the
 * parent window's label.
 */
package com.dorbenia.WiFiScope;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderListView extends ListView implements AdapterView.OnItemClickListener {
	
	public static String tag = "OpenFileDialog";
	
	public String path = "";
	
	/**
	 * When set, the window must contain a textViewPath TextView, which is updated on each refresh;
	 * while it is null, no label is touched.
	 */
	public Window wndParent;
	public String sSourceFile;
	
	private List<Map<String, Object>> list = null;
	
	public final static String sEmpty = "";
	public final static String sRootName = "Device";	
	public final static String sParent = "..";
	public final static String sFolder = ".";
	public final static String sExternalStorageName = "SD card";
	public final static String sRootPath = "/";
	/**
	 * Filled on the first initFolderListView call and used as the path of the external storage
	 * root entry.
	 */
	public String sExternalStoragePath;
	// depth below the selected root; -1 while the root list is shown
	public int    iInDirectoryDeep = -1;
	
	private Map<String, Integer> imagemap = null;
	
	Map<String, Integer> images = new HashMap<String, Integer>();

	public FolderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFolderListView(null);
	}

	public FolderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFolderListView(null);
	}

	public FolderListView(Context context) {
		super(context);
		initFolderListView(null);
	}

	/**
	 * The icon map, storage path and listener are set up only once, guarded by imagemap being
	 * null; later calls only reset the path. A null or empty path brings back the root list at
	 * depth -1.
	 */
	public void initFolderListView(String _path) {
		if (imagemap == null) {
			imagemap = new HashMap<String, Integer>();
			sExternalStoragePath = Environment.getExternalStorageDirectory().toString();
			imagemap.put(sRootName, R.drawable.filedialog_device);
			imagemap.put(sParent, R.drawable.filedialog_folderup);
			imagemap.put(sFolder, R.drawable.filedialog_folder);
			imagemap.put(sExternalStorageName, R.drawable.filedialog_sdcard);
			setOnItemClickListener(this);
		}
		path = (_path == null) ? sEmpty : _path;
		if (path.length() <= 0)
			iInDirectoryDeep = -1;
		refreshFileList();
	}
	
	/**
	 * Falls back to an icon keyed by the empty string, else 0. No such key is ever put here, so
	 * unknown names get 0.
	 */
	private int getImageId(String s) {
		int iID = 0;
		if (imagemap != null) {
			if (imagemap.containsKey(s))
				iID = imagemap.get(s);
			else
			if (imagemap.containsKey(sEmpty)) {
				iID = imagemap.get(sEmpty);
			}
		}
		return iID;
	}

	/**
	 * Returns -1 when a non-empty path cannot be listed, 2 for the root list, else 1 plus the
	 * count of all entries. For example, a folder holding two subfolders and one file returns 4.
	 */
	private int refreshFileList() {
		int iRet = -1;
		File[] files = null;
		try {
			files = new File(path).listFiles();
		} catch (Exception e) {
		}
		// When this check fails, the toast is shown and the current list and adapter stay as they
		// were.
		if (files == null && !path.equals(sEmpty)) {
			Toast.makeText(getContext(), sOnErrorMsg, Toast.LENGTH_SHORT).show();
			return iRet;
		}
		
		if(list!=null)
			list.clear();
		else list = new ArrayList<Map<String, Object>>();

		ArrayList<Map<String, Object>> lfolders = new ArrayList<Map<String, Object>>();
		if (files != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", FolderListView.sParent);
			map.put("path", new File(path).getParent());
			map.put("img", getImageId(FolderListView.sParent));
			list.add(map);
			iRet = 1;

			for (File file : files) {
				if (file.isDirectory() && file.listFiles() != null) {
					Map<String, Object> map0 = new HashMap<String, Object>();
					map0.put("name", file.getName());
					map0.put("path", file.getPath());
					map0.put("img", getImageId(FolderListView.sFolder));
					lfolders.add(map0);
				}
				iRet++;
			}
			// Subfolders keep the order listFiles gave them and always follow the ".." entry.
			list.addAll(lfolders);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", FolderListView.sRootName);
			map.put("path", FolderListView.sRootPath);
			map.put("img", getImageId(FolderListView.sRootName));
			list.add(map);
			
			Map<String, Object> map_1 = new HashMap<String, Object>();
			map_1.put("name", FolderListView.sExternalStorageName);
			map_1.put("path", sExternalStoragePath);
			map_1.put("img", getImageId(FolderListView.sExternalStorageName));
			list.add(map_1);
			
			iRet = 2;
		}

		// The three keys feed the icon, name and path views of item_filedialog, in that order.
		SimpleAdapter adapter = new SimpleAdapter(getContext(), list, R.layout.item_filedialog,
				new String[] { "img", "name", "path" }, 
				new int[] { R.id.item_filedialogicon, R.id.item_filedialogname, R.id.item_filedialogpath });
		this.setAdapter(adapter);
		
		//update full path
		if(this.wndParent!=null) {
			TextView fullpath=(TextView)this.wndParent.findViewById(R.id.textViewPath);
			fullpath.setText(path);
		}
		
		return iRet;
	}

	/**
	 * Positions index the list directly, since the adapter wraps it. For example, clicking Device
	 * goes from -1 to 0 with path "/". Opening a folder there makes it 1. Clicking ".." returns to
	 * "/" at 0, and ".." again shows the root list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String pt = (String) list.get(position).get("path");
		if (((String) list.get(position).get("name")).equals(FolderListView.sParent)) {
			if(iInDirectoryDeep<=0) {
				path="";
				iInDirectoryDeep=-1;
			}else {
				File fl = new File(pt);
				if (fl.isDirectory()){
					path = pt;
					iInDirectoryDeep--;
				}
				else{
					path=sEmpty;
					iInDirectoryDeep=-1;
				}
			}
		} else {
			File fl = new File(pt);
			// A click on an entry that is not a directory leaves the path and depth unchanged but
			// still refreshes.
			if (fl.isDirectory()) {
				path = pt;
				iInDirectoryDeep++;
			}
		}
		refreshFileList();
	}
	
	private static final String sOnErrorMsg = "No rights to access!";
	
}
