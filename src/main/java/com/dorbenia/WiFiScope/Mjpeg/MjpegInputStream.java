/*
 * Splits an MJPEG byte stream into single JPEG frames. A reader thread started by the constructor
 * fills a 120-block ring buffer in 8 KiB steps and advances iTail, while getJpegData scans from
 * iPoint for FF D8 and FF D9, copies each frame into one reused array and moves iHead, which the
 * reader will not overwrite. iStep, a running average frame size, drives the skipping.
 */
package com.dorbenia.WiFiScope.Mjpeg;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class MjpegInputStream extends DataInputStream {

	private static final String	TAG = "STR WiFiScope.MjpegView.MjpegInputStream";
	public static final int	BLOCK_SIZE          = 8*1024;				// Block size of data read every times
	public static final int	BUFFER_BLOCKS       = 120;					// Number of blocks in the local buffer
	public static final int	BUFFER_SIZE         = BLOCK_SIZE * BUFFER_BLOCKS;
	public static final int	MAX_JPEG            = 320*1024;			// Max size of a JPEG frame
	public static final int	MIN_JPEG            = 5*1024;				// Min size of a JPEG frame
	public static final int	FRAMES_RESERVED     = 6;					// Reserved frames on buffer tail

	private byte[]           bBuffer        = new byte[BUFFER_SIZE];	// Local buffer
	public int               iHead, iTail;
	int                      iPoint;
	private byte[]           bMjpgBuffer    = new byte[MAX_JPEG];
	public long             start          = System.currentTimeMillis();
	public long             end            = System.currentTimeMillis();
	public boolean           bRun = true;
	public int             iStep = 0;
	public int               iErrorCode = 0;

	private DataReadThread  threadDataRead;    //定义数据读线程

	public MjpegInputStream( InputStream inputStream ) {
		super( new BufferedInputStream( inputStream, BLOCK_SIZE ));

		iStep = 0;

		threadDataRead = new DataReadThread();
		threadDataRead.start();

	}

	/**
	 * Returns the same array on every call; iFrames[0] is set to 1 only on reaching an end marker
	 * and iFrames[1] only for a copied frame, so old values can remain. On reaching iTail it
	 * rewinds to iHead and returns after 30 ms, rescanning the partial frame next time.
	 */
	public byte[] getJpegData(int[] iFrames) {
		int     iState;
		int     iSOI;
		byte    currentByte;

		iState = 0;
		iSOI   = 0;

		while(true) {
			if(iPoint==iTail) {
				iPoint  = iHead;

				SystemClock.sleep(30);
				return bMjpgBuffer;
			}
			currentByte=bBuffer[iPoint];

			switch(iState) {
			case 0:
				if( currentByte==(byte)0xFF ) {
					iSOI = iPoint;
					iState++;
				}
				// Until a start marker is found, iHead follows the scan so the reader may reuse
				// bytes already passed over.
				iHead = iPoint;
				break;

			case 1:
				if( currentByte==(byte)0xD8 ) {
					iState++;
					// Skip some data
					if(iPoint<iTail) {
						// Jumps 70% of the average frame size past the start marker so the
						// end-marker search begins near the likely frame end; with iStep 20000 it
						// skips 14000 bytes.
						iPoint += (int)(iStep*0.7);
						if(iPoint>iTail) iPoint = iTail-1;
					} else {
						iPoint += (int)(iStep*0.7);
						if(iPoint>BUFFER_SIZE) iPoint = BUFFER_SIZE-1;
					}
				} else iState = 0;
				break;

			case 2:
				if(currentByte==(byte)0xFF) iState++;
				break;

			case 3:
				if(currentByte==(byte)0xD9) iState++;
				else
					iState = 2;
				break;

			case 4: {
					// iPoint is already one past the D9 byte here, so the size below counts both
					// markers; the modulo handles wrap, e.g. iSOI 980000 and iEOF 10000 give
					// 13040.
					int		iEOF = iPoint;
					iFrames[0] = 1;
					// Get a whole JPEG picture
					int iJpegSize = (iEOF-iSOI+BUFFER_SIZE) % BUFFER_SIZE;
					if (iJpegSize<MAX_JPEG && iJpegSize>MIN_JPEG) { 
						iFrames[1] = iJpegSize;
						iStep = (iStep*9+iJpegSize)/10;
						// Copy one frame from local buffer

						if(iEOF>iSOI) System.arraycopy(bBuffer, iSOI, bMjpgBuffer, 0, iFrames[1]);
						else {
							// Frame wraps around the end of the ring buffer
							int		iSize1 = BUFFER_SIZE-iSOI;
							System.arraycopy(bBuffer, iSOI, bMjpgBuffer, 0, iSize1);
							System.arraycopy(bBuffer, 0, bMjpgBuffer, iSize1, iFrames[1]-iSize1);
						}
						iPoint = iEOF;
					}
					iPoint = iEOF;
					// Too far behind the tail: skip ahead to the newest frames
					int iStepFree = (iTail-iPoint+BUFFER_SIZE) % BUFFER_SIZE;
					// With more than six average frames unread, the scan jumps to about six frames
					// before iTail, dropping older frames; iStep 20000 means 120600 bytes back.
					if(iStepFree > FRAMES_RESERVED*iStep)
						iPoint = (iTail+BUFFER_SIZE - (iStep+100)*FRAMES_RESERVED) % BUFFER_SIZE;

					iHead = iPoint;
					return bMjpgBuffer;
				}
			} // End for switch(state)

			iPoint = (iPoint+1) % BUFFER_SIZE;
		} // End for while(1)
	}

	public class DataReadThread extends Thread {
		@Override
		public void run() {

			int     i, iBlockPoint, iErrorCount;

			this.setPriority(this.getPriority()+2);

			iErrorCount = 0;
			iBlockPoint = 0;
			iHead    = BLOCK_SIZE/2;
			iTail    = 0;
			iPoint   = iHead;
			while (bRun) {
				if( iErrorCount > 5 ) {
					bRun = false;
					break;
				}
				iErrorCode = 0;
				// Read a stream from network to local buffer
				i=iTail;
				try {
					// Waits while iHead lies inside the block about to be written, so unparsed
					// data is not overwritten.
					if(iHead<i+BLOCK_SIZE && iHead>i)
						Thread.sleep(100);
					else {
						readFully( bBuffer, iTail, BLOCK_SIZE );
						iBlockPoint = (iBlockPoint+1)%BUFFER_BLOCKS;
						iTail    = iBlockPoint * BLOCK_SIZE;
					}
					iErrorCount = 0;
				} catch ( InterruptedException e ) {
				} catch ( EOFException e ) {
					Log.e( TAG, "DataReadThread EOFException--" + e.toString() );
					try {
						Thread.sleep(100);
					} catch (InterruptedException ea) {
					}
					iErrorCode = 1;
					iErrorCount++;
				} catch (IOException e) {
					iErrorCode = -1;           //错误代码

					String  sErrorMsg;
					int     iErrorLocation;

					try {
						sErrorMsg               = e.getMessage();
						sErrorMsg = sErrorMsg.toUpperCase();
						// A connection reset named in the message text gets its own code 2; a null
						// message is caught and leaves -1.
						iErrorLocation  = sErrorMsg.indexOf("ECONNRESET");
						if( iErrorLocation!=-1 )
							iErrorCode      = 2;
					} catch (NullPointerException ea) {
					}
					Log.e( TAG, "DataReadThread IOException--" + e.toString() );
					bRun    = false;
					iErrorCount++;
				}
			} // End while (bRun)

		}
	}

}
