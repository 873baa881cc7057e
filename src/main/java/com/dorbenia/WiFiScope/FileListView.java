/*
 * Shows the stored pictures or videos as a thumbnail grid and lets the user act on one cell or on
 * many. A tap records the cell's path, position and view, then a list dialog sends it to measuring
 * or playing, Save As, deleting one or all, exporting, or showing properties. ThumbnailsList
 * supplies the grid and its static paths and isSelected lists, which the delete paths blank out
 * with an empty string instead of removing, so grid positions stay stable. iFileType, set by the
 * two tab buttons, decides picture versus video handling in Save As, export and properties, and
 * videos are turned into MJPEG AVI files by ExportToAvi.
 */
package com.dorbenia.WiFiScope;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorbenia.WiFiScope.Picture.MeasureView;
import com.dorbenia.WiFiScope.Picture.ThumbnailsList;
import com.dorbenia.WiFiScope.Picture.VideoPlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileListView extends Activity {
	ThumbnailsList listThumbnails;
	/**
	 * view and iPosition hold the cell last tapped, so the option dialog's callback can restore
	 * its background and blank it after a delete.
	 */
	View view = null;
	String filePath = null;
	int iPosition = 0;
	GridView gridview = null;
	int iState = 0;
	/**
	 * Current tab, either R.id.Pictures or R.id.Videoes; it picks the option list, the Save As
	 * suffix, the copy method and how properties read the resolution.
	 */
	int iFileType = R.id.Pictures;
	Button buttonPictures;
	Button buttonVideoes;
	ImageView buttonTrash;
	
	FolderListView viewFolferList;								// Directory Tree
	Dialog dlgFileSaveAs;								// Dialog for file saveas
	EditText filenameBox;										// Editor box for filename
	SoundPool soundPool;										// Sound effect
	/**
	 * Sample id returned by SoundPool.load, played at full volume after deletes.
	 */
	int idSoundTrash;
	/**
	 * Reset to false on ACTION_DOWN; a long press or the finger lift sets it true, so one touch
	 * triggers at most one of the two trash actions.
	 */
	boolean bProcessd;
	
	 public static final int SIZE_INT = 4;						// Integer 4 bytes
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_filelistview);
		
		gridview = (GridView)findViewById(R.id.gridview);
		// The static type is set before the adapter is built so its first list is of pictures,
		// matching the default iFileType.
		ThumbnailsList.iFileType = R.id.Pictures;
		listThumbnails = new ThumbnailsList(this);
		// A null path list means storage could not be scanned; the return skips all listener
		// setup, so the screen stays inert until OK finishes it.
		if (ThumbnailsList.paths == null) {
			new AlertDialog.Builder(FileListView.this)
			.setTitle("Warning")
			.setMessage("Can't find memory card.The APP exit.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					FileListView.this.finish();
				}
			}).show();
			return;
		}


		// Sound effect
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);     
		idSoundTrash = soundPool.load(this, R.raw.trash, 1);
		// Hardware volume keys then adjust the music stream the trash sound plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	//Response click event
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            	filePath = ThumbnailsList.paths.get(position);
        		// Deleted cells keep an empty path as a placeholder, so tapping one does nothing.
        		if (filePath.length() == 0) return;
        		
        		v.setBackgroundResource(R.color.SelectedBkgrd);
        		iPosition = position;
        		view = v;
        		view.setBackgroundResource(R.color.SelectedBkgrd);
        		v.getLocationOnScreen(new int[]{ -1, -1});
        		// Display Dialog
        		int idItem = R.array.PictureOptions;
        		// The chosen array's item positions are the which values dispatched in the switch
        		// below, so both arrays must keep that order.
        		if(iFileType==R.id.Videoes) idItem = R.array.VideoOptions;
        		new AlertDialog.Builder(FileListView.this)
        		.setItems(idItem, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						view.setBackgroundResource(R.color.black_overlay);
						switch(which){
						case 0:										// Measurement or Video Playing
							if(iFileType==R.id.Videoes) onVideoPlay(filePath);
							else onMeasurement(filePath);
							break;
						case 1:										// Save As
							onSaveAs(filePath);
							break;
						case 2:										// Delete File
							onDelete(filePath);
							((ImageView)view).setImageResource(R.drawable.black);
		            		ThumbnailsList.paths.set(iPosition, "");
							break;
						case 3:										// Delete all
							DeleteAll(true);
							break;
						case 4:										// Export
							onExport(filePath);
							break;
						default:									// Properties
							onProperties(filePath);
							break;
						}
						view.setBackgroundResource(R.color.black_overlay);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
				    public void onCancel(DialogInterface d){
				    	view.setBackgroundResource(R.color.black_overlay);
				    }
				})
				.show();
            }
        });

		// Setting Adapter
		gridview.setAdapter(listThumbnails);
		// ThumbnailsList itself receives long clicks on cells.
		gridview.setOnItemLongClickListener(listThumbnails);
		
		// Pictures
		buttonPictures = (Button)findViewById(R.id.Pictures);
		buttonPictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonPictures.setBackgroundResource(R.drawable.btn_enter);
				buttonVideoes.setBackgroundResource(R.drawable.btn_normal);
				iFileType = R.id.Pictures;
				// Switching tab tells the adapter the new type, then refreshes the grid from it.
				listThumbnails.setFileType(iFileType);
				listThumbnails.notifyDataSetChanged();
				gridview.invalidate();
			}
		});
		
		// Videoes
		buttonVideoes = (Button)findViewById(R.id.Videoes);
		buttonVideoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonVideoes.setBackgroundResource(R.drawable.btn_enter);
				buttonPictures.setBackgroundResource(R.drawable.btn_normal);
				iFileType = R.id.Videoes;
				listThumbnails.setFileType(iFileType);
				listThumbnails.notifyDataSetChanged();
				gridview.invalidate();
			}
		});

		// Trash
		buttonTrash = (ImageView)findViewById(R.id.Trash);
		buttonTrash.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bAct = false;
				// Returning false on ACTION_DOWN leaves the event to the view's own handling,
				// which is what lets the long-click listener below fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					bProcessd = false;
					((ImageView)v).setImageResource(R.drawable.trash_canpressed);
				}
				// On lift, a plain tap deletes only selected files; if a long press already ran,
				// bProcessd stops a second action. Returning true consumes the lift.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setImageResource(R.drawable.trash_can);
					if(bProcessd == false)DeleteAll(false);
					bProcessd = true;
					bAct = true;
				}
				return(bAct);
			}
		});
		buttonTrash.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press asks to delete everything; setting bProcessd keeps the following
				// ACTION_UP from also deleting selected files.
				if(bProcessd == false)DeleteAll(true);
				bProcessd = true;
				((ImageView)v).setImageResource(R.drawable.trash_can);
				return(true);
			}
		});
    }
    
    public void onBackPressed() {
    	// The first back press clears any selection and repaints cells; the leave dialog appears
    	// only on a back press with nothing selected.
    	boolean bHaveSelected = false;
    	int iTotal = ThumbnailsList.isSelected.size();
    	for(int i=0; i<iTotal; i++){
    		if(ThumbnailsList.isSelected.get(i)){
    			ThumbnailsList.isSelected.set(i, false);
    			bHaveSelected = true;
    		}
    	}
    	if(bHaveSelected){
    		iTotal = gridview.getChildCount();
    		// getChildCount covers only the cells currently laid out, since the grid recycles its
    		// views.
    		for(int i=0; i<iTotal; i++) gridview.getChildAt(i).setBackgroundResource(R.color.black_overlay);
    		return;
    	}

    	new AlertDialog.Builder(FileListView.this)
    	.setItems(R.array.FilelistviewBack, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			// Return finishes this screen and opens Welcome; Exit just finishes it.
    			switch(which){
    			case 0: 							// Return
    		    	finish();
    		    	Intent intent = new Intent();
    		    	intent.setClass(FileListView.this, Welcome.class);
    		    	startActivity(intent);
    		    	break;
    			default: 							// Exit
    		    	finish();
    				break;
    			}
    		}
    	})
    	.show();
    }

    /**
     * Unlike onMeasurement, this screen stays on the back stack, so leaving the player comes back
     * here.
     */
    public void onVideoPlay(String filePath) {
    	Intent intent = new Intent();
    	intent.setClass(this, VideoPlay.class);
		intent.putExtra("filePath", filePath);
		startActivity(intent);
    }
    
    public void onMeasurement(String filePath) {
    	// This screen is finished before MeasureView starts, so going back from it does not return
    	// to the grid.
    	finish();
    	Intent intent = new Intent();
    	intent.setClass(this, MeasureView.class);
		intent.putExtra("filePath", filePath);
		startActivity(intent);
    }
    
    public void onSaveAs(String filePath) {
    	String sfilePath;
    	String sfilName;

     	// A fresh dialog is built on each call, replacing the field OnFileDialogButtonClick
     	// dismisses; FolderListView gets the dialog window and the source path that the Save As
     	// button later copies from.
     	dlgFileSaveAs = new Dialog(this);
    	dlgFileSaveAs.setContentView(R.layout.view_filedialog);
    	dlgFileSaveAs.setTitle("Save as");
	    dlgFileSaveAs.setCancelable(true);
	    dlgFileSaveAs.show();

		// Return handle of the dialog
		Window window = dlgFileSaveAs.getWindow();
		viewFolferList = (FolderListView)window.findViewById(R.id.FolderListView);
		viewFolferList.wndParent = window;
		viewFolferList.sSourceFile = filePath;
		
		// Home button
		ImageButton imgButton =(ImageButton) window.findViewById(R.id.imageButtonHome);
		imgButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OnFileDialogButtonClick(R.id.imageButtonHome);
			}
		});

		// Save As button
		Button button =(Button) window.findViewById(R.id.buttonFileSaveAs);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OnFileDialogButtonClick(R.id.buttonFileSaveAs);
			}
		});
    	
		// filename & directory
		int dix = filePath.lastIndexOf('/');
		// Split at the last slash; a bare name gives an empty directory.
		if(dix < 0){
			dix = 0;
			sfilName = filePath;
			sfilePath = "";
		}
		else {
			sfilName = filePath.substring(dix+1);
			sfilePath = filePath.substring(0, dix);
		}
		
		// Directory level
		viewFolferList.iInDirectoryDeep = -1;
		for(int i=0; i<dix; i++) if(sfilePath.charAt(i)=='/') viewFolferList.iInDirectoryDeep ++;
		
		// Suffix name
		dix = sfilName.lastIndexOf('.');
		if(dix>=0) sfilName = sfilName.substring(0, dix);
		if(iFileType==R.id.Videoes) sfilName += ".avi";
		else sfilName += ".jpg";
		filenameBox =(EditText) window.findViewById(R.id.editTextFileName);
		filenameBox.setText(sfilName);

  		// Generate directory
		viewFolferList.initFolderListView(sfilePath);
	}
    
	/**
	 * Save As joins the folder chosen in viewFolferList with the typed name, adding a slash only
	 * when missing, so '/mnt/sdcard' and 'a.jpg' give '/mnt/sdcard/a.jpg' and an empty folder
	 * gives '/a.jpg'. Home resets the tree to the root.
	 */
	public void OnFileDialogButtonClick(int id) {
   		switch(id){
   		case R.id.buttonFileSaveAs:
   			dlgFileSaveAs.dismiss();
   			String sFilePathName;
   			int iIdx = viewFolferList.path.length();
   			if (iIdx > 0){
   				if (viewFolferList.path.endsWith("/")) sFilePathName = viewFolferList.path;
   				else sFilePathName = viewFolferList.path + "/";
   			}
   			else sFilePathName = viewFolferList.path + "/";
   			sFilePathName += filenameBox.getText().toString();
  			
   			copyFile(viewFolferList.sSourceFile, sFilePathName);
   			break;
   		case R.id.imageButtonHome:
   			viewFolferList.initFolderListView("");
   			break;
		}
	}
    
 	/**
 	 * Picture sources are copied byte for byte in 1 KB blocks; video sources are converted by
 	 * ExportToAvi. A missing source raises FileNotFoundException, so that and any I/O failure end
 	 * in the error toast instead of the success one.
 	 */
 	public void copyFile(String sSourceFile, String sTargetFile) {
		try {
			File file = new File(sSourceFile);					// Reference the file
			if (file.exists()) {
				if(iFileType==R.id.Pictures){
					InputStream inStream = new FileInputStream(sSourceFile); 			//Read the original file
					FileOutputStream fs = new FileOutputStream(sTargetFile);
					byte[] buffer = new byte[1024];
					int length;
					int bytesum = 0;
					while ( (length = inStream.read(buffer)) != -1) {			// Read the sourcefile to array, read -1 when finish reading
						bytesum += length;										// Total file size
						System.out.println(bytesum);
						fs.write(buffer, 0, length);							// Write the file
					}
					inStream.close();
					fs.close();
				}
				else{
					ExportToAvi(sSourceFile, sTargetFile);
				}
			}
			else
				throw new FileNotFoundException(sSourceFile);
			Toast.makeText(FileListView.this, sTargetFile + " is saved", Toast.LENGTH_SHORT).show();
	    } catch (Exception e) {
	    	e.printStackTrace();
			Toast.makeText(FileListView.this, sTargetFile + " saved error", Toast.LENGTH_LONG).show();
	    }
	}
	
 	public void onExport(String filePath) {
 		String target = null;
 		int length;
 		int bytesum = 0;
	    try {
			File file = new File(filePath);		
			if (file.exists()) {
				if(iFileType==R.id.Pictures){
					// The substring keeps the slash found by lastIndexOf('/'), which supplies the
					// separator after DCIM: '/x/y/img01.bin' becomes DCIM/img01.jpg under the
					// external storage root, or img01.avi on the Videos tab.
					target = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + filePath.substring(filePath.lastIndexOf("/"), filePath.lastIndexOf(".")) + ".jpg";
					InputStream inStream = new FileInputStream(filePath);
					FileOutputStream fs = new FileOutputStream(target);
					byte[] buffer = new byte[1024];
					while ( (length = inStream.read(buffer)) != -1) {
						bytesum += length;
						System.out.println(bytesum);
						fs.write(buffer, 0, length);
					}
					inStream.close();
					fs.close();
				}
				else {
					target = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM  + filePath.substring(filePath.lastIndexOf("/"), filePath.lastIndexOf(".")) + ".avi";
					ExportToAvi(filePath, target);
				}
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
			Toast.makeText(FileListView.this, target + " saved error", Toast.LENGTH_LONG).show();
			return;
	    }
 		
		Toast.makeText(FileListView.this, "File: " + filePath.substring(filePath.lastIndexOf("/")+1) + " is exported to " + target, Toast.LENGTH_SHORT).show();
	}
	
 	// Delete Single file
    public void onDelete(String filePath) {
		// Only an existing regular file is deleted; the sound and toast follow only a successful
		// delete, so a failure is silent.
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {					// delete the file immediately
			if (file.delete()){
				soundPool.play(idSoundTrash, 1, 1, 0, 0, 1);	// Sound effect
				Toast.makeText(FileListView.this, "File: " + filePath.substring(filePath.lastIndexOf("/")+1) + " is deleted!", Toast.LENGTH_SHORT).show();
			}
		}
    }
    
	// Get the attributes of the file
	public void onProperties(String filePath) {
	   	// Four rows: name, resolution, modification time and size.
	   	CharSequence[] CharSequenceItems = new CharSequence[4];	
	   	String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
		File file = new File(filePath);
		long size = file.length();								// Size of the file
		long modTime = file.lastModified();						// Date & Time
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    CharSequenceItems[0] = "Id:  " + fileName;
	    // For videos the width and height are the ints at offsets 20 and 24 of the header, read
	    // big-endian as ByteBuffer's default order, the same fields ExportToAvi uses. If reading
	    // fails that row stays null.
	    if(iFileType==R.id.Videoes){						// Read the head of the video file
	    	try {
	            ByteBuffer bbHead = ByteBuffer.allocate(VideoPlay.VIDEO_HEAD_SIZE);
		    	FileInputStream inFile = new FileInputStream(filePath);
		    	inFile.read(bbHead.array());
		    	CharSequenceItems[1] = "Resolution:  " + bbHead.getInt(20) + "x" + bbHead.getInt(24);
		    	inFile.close();
	    	} catch(Exception e) {
	    	 	e.printStackTrace();
		    }
	    }
	    else{
	    	BitmapFactory.Options options = new BitmapFactory.Options(); 
	    	// inJustDecodeBounds fills outWidth and outHeight without decoding the pixels.
	    	options.inJustDecodeBounds = true;
	    	BitmapFactory.decodeFile(filePath, options);
	    	CharSequenceItems[1] = "Resolution:  " + options.outWidth + "x" + options.outHeight;
	    }
	    CharSequenceItems[2] = "Date:  " + dateFormat.format(new Date(modTime));					// Date of last modification
	    
	    String strSize;
	    // Thresholds are strict: 1572864 bytes shows '1.50MB', 2048 shows '2.00KB', and exactly
	    // 1024 falls through to '1024Bytes'.
	    if (size > 1024L*1024)	{ 										// size>1M, size in "MB"
			 strSize = String.format("Size:  %1$01.2fMB",(double)size/1024/1024);
	    } else if(size > 1024){ 										// 1M>size>1K, size in "KB"
		 strSize = String.format("Size:  %1$01.2fKB",(double)size/1024);
	    } else{	 			 											// size<1K, size in "Bytes"
		 strSize = String.format("Size:  %1$dBytes", size);
	    }
	    CharSequenceItems[3] = strSize;
	    
	    new AlertDialog.Builder(this)						// Display
	    .setTitle("Properties")
	    .setItems(CharSequenceItems, null)
	    .setPositiveButton("Exit", null)
	    .show();
	}

	/**
	 * With bAll, asks for confirmation and then deletes the file at every position, selected or
	 * not; otherwise deletes only selected positions at once. Each handled slot is unselected and
	 * its path set to empty, and the adapter is refreshed through setFileType only if something
	 * was handled.
	 */
	public void DeleteAll(boolean bAll) {
    	boolean bHaveSelected = false;
    	if(bAll){
	    	int iTotal = ThumbnailsList.paths.size();
	    	// An empty list shows no confirmation dialog.
	    	if (iTotal <= 0)return;

			new AlertDialog.Builder(FileListView.this)
			.setTitle("Warning")
			.setMessage("All files in this folder will be deleted!")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					boolean bHaveSelected = false;
			    	int iTotal = ThumbnailsList.isSelected.size();
			    	// Walks isSelected's length while indexing paths, so the two lists are
			    	// expected to be the same size.
			    	for(int i=0; i<iTotal; i++){
			    		// Overwrites the shared filePath field with each path in turn.
			    		filePath = ThumbnailsList.paths.get(i);
			    		ThumbnailsList.isSelected.set(i, false);
			    		ThumbnailsList.paths.set(i, "");

			    		File file = new File(filePath);		
						if (file.exists() && file.isFile()) {
							file.delete();
			    		}
			    		bHaveSelected = true;
			    	}
			    	if (bHaveSelected){
			    		soundPool.play(idSoundTrash, 1, 1, 0, 0, 1);	// Sound effect
			    		listThumbnails.setFileType(iFileType);
			    		listThumbnails.notifyDataSetChanged();
			    		gridview.invalidate();
			    		Toast.makeText(FileListView.this, "All files are deleted!", Toast.LENGTH_SHORT).show();
			    	}
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
    	}
    	else{
	    	int iTotal = ThumbnailsList.isSelected.size();
	    	for(int i=0; i<iTotal; i++){
	    		if(ThumbnailsList.isSelected.get(i)){
		    		filePath = ThumbnailsList.paths.get(i);
		    		ThumbnailsList.isSelected.set(i, false);
		    		ThumbnailsList.paths.set(i, "");
		    		
		    		File file = new File(filePath);		
					if (file.exists() && file.isFile()) {
						file.delete();
		    		}
		    		bHaveSelected = true;
	    		}
	    	}
	    	if (bHaveSelected){
	    		soundPool.play(idSoundTrash, 1, 1, 0, 0, 1);	// Sound effect
	    		listThumbnails.setFileType(iFileType);
	    		listThumbnails.notifyDataSetChanged();
	    		gridview.invalidate();
	    		Toast.makeText(FileListView.this, "Selected files are deleted!", Toast.LENGTH_SHORT).show();
	    	}
    	}
	}
	 
	/**
	 * Turns the app's video format into an MJPEG AVI. It reads the header, copies each frame as an
	 * '00dc' chunk after 224 reserved header bytes, then seeks back to write the RIFF, hdrl and
	 * movi headers, whose sizes are only known once frames are written. Header and frame-length
	 * ints are read big-endian; everything written is little-endian.
	 */
	public void ExportToAvi(String filePath, String target) throws IOException {
		int iVideoTotalTime;
		int iVideoTotalFrame;
		int iVideoTotalMjpegData;
		int iVideoWidth;
		int iVideoHeight;
		int iSize;
		int iMaxSize;
		int iFileSize;
		
		try {
			InputStream inStream = new FileInputStream(filePath); 					//Open the file
			RandomAccessFile fs = new RandomAccessFile(target, "rw");
			
			ByteBuffer bbHead = ByteBuffer.allocate(VideoPlay.VIDEO_HEAD_SIZE);
			inStream.read(bbHead.array());
			// Header ints at offsets 8 to 24 give total time, frame count, total MJPEG bytes,
			// width and height.
			iVideoTotalTime = bbHead.getInt(8);
			iVideoTotalFrame = bbHead.getInt(12);
			iVideoTotalMjpegData = bbHead.getInt(16);
			iVideoWidth = bbHead.getInt(20);
			iVideoHeight = bbHead.getInt(24);

			// Three times the average frame size rounded up to whole KB: 3000000 bytes over 100
			// frames is 29.3 KB, plus 1 and truncated gives 30, so 30*1024*3 = 92160 bytes.
			int iBufferSize = (int)((float)iVideoTotalMjpegData / (float)iVideoTotalFrame/1024+1)*1024*3;
			// A freshly allocated buffer is all zeros, so the writes that follow lay down zero
			// placeholders of the exact header sizes.
			ByteBuffer aviFile = ByteBuffer.allocate(iBufferSize);
			aviFile.order(ByteOrder.LITTLE_ENDIAN); 				// Write AVI in "Little Endian" mode, Fourcc values are byte-swapped
			
			// Reserve space for the headers, filled in after the frames are written
			// RIFF Fourcc (12)
			fs.write(aviFile.array(), 0, 12);						// AVI head(12)
			// LIST(4) + hdrlSize(4)
			fs.write(aviFile.array(), 0, 8);
			// hdrl(4) + avih(4) + avihSize(4) + avihData(56)
			fs.write(aviFile.array(), 0, 68);
			// LIST(4) + strlSize(4)
			fs.write(aviFile.array(), 0, 8);
			// strl(4) + strh(4) + strhSize(4) + strhData(56)
			fs.write(aviFile.array(), 0, 68);
			// strf chunk
			fs.write(aviFile.array(), 0, 48);
			// movi LIST
			fs.write(aviFile.array(), 0, 12);
			// data region
			iMaxSize = 0;
			// Each frame is an 8-byte record whose first int is the JPEG length, followed by that
			// many bytes. Frames that do not fit after the 8-byte chunk header are skipped in the
			// input and not written, but still raise iMaxSize.
			for(int i=0; i<iVideoTotalFrame; i++){
				inStream.read(bbHead.array(), 0, 8);
				iSize = bbHead.getInt(0);
				if(iSize>iMaxSize)	iMaxSize = iSize;
				if(iBufferSize - 8 < iSize)inStream.skip(iSize);		// Frame too large for the buffer
				else{
					// The JPEG is read in at offset 8 so the chunk id and length can go in front
					// and the whole chunk is written in one call.
					inStream.read(aviFile.array(), 8, iSize);
					aviFile.putInt(0, 0x63643030);						// Fourcc "00dc"
					aviFile.putInt(4, iSize);
					fs.write(aviFile.array(), 0, iSize+8);
				}
			}
			inStream.close();
			// Fill in the headers
			iFileSize = (int)fs.getFilePointer();
			fs.seek(0);												// Go to Pos 0
			
			//RIFF chunk
			iSize = iFileSize-8;
			aviFile.putInt(0, 0x46464952);							// RIFF
			aviFile.putInt(4, iSize);
			aviFile.putInt(8, 0x20495641);							// "AVI "
			fs.write(aviFile.array(), 0, 12);						// AVI head(12)
			
			// "hdrl" chunk
			// LIST + hdrlSize
			aviFile.putInt(0, 0x5453494C);							// LIST
			// 4 for 'hdrl', 64 for the avih chunk (8 + 56) and 124 for the strl LIST (8 + 116),
			// giving 192.
			aviFile.putInt(4, 4+64+124);							// hdrlSize
			fs.write(aviFile.array(), 0, 8);

			// hdrl Fourcc + avih Fourcc + length
			aviFile.putInt(0, 0x6C726468);							// Fourcc(hdrl)
			aviFile.putInt(4, 0x68697661);							// Fourcc(avih)
			aviFile.putInt(8, 56);
			// avih Data 56
			aviFile.putInt(12, (int)((long)iVideoTotalTime*1000/iVideoTotalFrame));	// dwMicroSecPerFrame
			aviFile.putInt(16, (int)((long)iVideoTotalMjpegData*1000/iVideoTotalTime));		// dwMaxBytesPerSec
			aviFile.putInt(20, 0);									// dwPaddingGranularity
			aviFile.putInt(24, 0);									// dwFlags
			aviFile.putInt(28, iVideoTotalFrame);					// dwTotalFrames
			aviFile.putInt(32, 0);									// dwInitialFrames
			aviFile.putInt(36, 1);									// dwStreams
			aviFile.putInt(40, iMaxSize);							// dwSuggestedBufferSize
			aviFile.putInt(44, iVideoWidth);						// dwWidth
			aviFile.putInt(48, iVideoHeight);						// dwHeight
			aviFile.putInt(52, 0);									// dwReserved
			aviFile.putInt(56, 0);
			aviFile.putInt(60, 0);
			aviFile.putInt(64, 0);
			fs.write(aviFile.array(), 0, 68);
			//  LIST Fourcc + strl chunk size
			aviFile.putInt(0, 0x5453494C);							//LIST 
			// 4 for 'strl', 64 for strh (8 + 56) and 48 for strf (8 + 40).
			aviFile.putInt(4, 4+64+48);
			fs.write(aviFile.array(), 0, 8);

			//  strl Fourcc + strh chunk(64)
			aviFile.putInt(0, 0x6C727473);							// strl Fourcc
			aviFile.putInt(4, 0x68727473);							// strh Fourcc
			aviFile.putInt(8, 56);									// strh length
			aviFile.putInt(12, 0x73646976);							// fccType(vids)
			aviFile.putInt(16, 0x67706A6D);							// fcc Handler(mjpg)
			aviFile.putInt(20, 0);									// dwFlags
			aviFile.putInt(24, 0);									// wPriority, wLanguage
			aviFile.putInt(28, 0);									// dwInitialFrames
			aviFile.putInt(32, iVideoTotalTime);					// dwScale
			// With time 10000 and 250 frames, dwRate/dwScale = 250000/10000 = 25 frames per
			// second.
			aviFile.putInt(36, iVideoTotalFrame*1000);				// dwRate, dwRate/dwScale = fps
			aviFile.putInt(40, 0);									// dwStart
			aviFile.putInt(44, iVideoTotalFrame);					// dwLength
			aviFile.putInt(48, iMaxSize);							// dwSuggestedBufferSize
			aviFile.putInt(52, 10000);								// dwQuality
			aviFile.putInt(56, 0);									// dwSampleSize
			aviFile.putShort(60, (short) 0);						// rcFrame
			aviFile.putShort(62, (short) 0);
			aviFile.putShort(64, (short) iVideoWidth);
			aviFile.putShort(66, (short) iVideoHeight);			
			// Writes 68 bytes: the strl id plus the whole strh chunk.
			fs.write(aviFile.array(), 0, 4+8+56);

			// strf chunk			// 48
			aviFile.putInt(0, 0x66727473);							// strf Fourcc
			aviFile.putInt(4, 40);									// strf length
			aviFile.putInt(8, 40);									// biSize
			aviFile.putInt(12, iVideoWidth);						// biWidth
			aviFile.putInt(16, iVideoHeight);						// biHeight
			aviFile.putInt(20, 0x00180001);							// biPlanes(=1), biBitCount(=24)
			aviFile.putInt(24, 0x47504A4D);							// biCompression(MJPG)
			aviFile.putInt(28, iVideoWidth*3*iVideoHeight);			// biSizeImage
			aviFile.putInt(32, 0);									// biXPelsPerMeter
			aviFile.putInt(36, 0);									// biYPelsPerMeter
			aviFile.putInt(40, 0);									// biClrUsed
			aviFile.putInt(44, 0);									// biClrImportant
			fs.write(aviFile.array(), 0, 8+40);
			
			// movi chunk
			// movi chunk size
			iFileSize -= (int)fs.getFilePointer()+8;
			aviFile.putInt(0, 0x5453494C);							// LIST Fourcc
			aviFile.putInt(4, iFileSize);							// movi chunk size
			aviFile.putInt(8, 0x69766F6D);							// movi Fourcc
			fs.write(aviFile.array(), 0, 12);
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The error is rethrown so copyFile and onExport show their failure toasts.
			throw e;
		}

	}
	
   
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 to 2 are the cases handled in onOptionsItemSelected.
        menu.add(0, 0, 0, "Delete All");
        menu.add(0, 1, 1, "Help");
        menu.add(0, 2, 2, "About");
        return super.onCreateOptionsMenu(menu);
    } 

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
        switch (item.getItemId()) {
        case 0:
        	DeleteAll(true);
        	break;
        case 1:
			// Help opens the bundled page in WebViewer, passing this screen's name as the caller.
			intent = new Intent();
        	intent.setClass(this, WebViewer.class);
    		intent.putExtra("url", "file:///android_asset/help.htm");
    		intent.putExtra("from", "FileListView");
        	startActivity(intent);
        	break;
        case 2:
        	// About shows the information layout centered at half window opacity.
        	AlertDialog.Builder build = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.view_information, null);
			build.setView(view);
			AlertDialog infoSettingDlg = build.create();
			infoSettingDlg.show();
			Window window = infoSettingDlg.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.5f;
			window.setAttributes(lp);
        	break;
        }
        return super.onOptionsItemSelected(item);
    }

}
