/*
 * Drives a USB-attached ECG acquisition board through a serial bridge. findDevice locates the
 * board by vendor and product id, and requestPermission either connects directly or waits for the
 * permission broadcast, whose receiver then calls connect. connect opens the device, configures
 * the bridge through vendor control transfers, reads the board type, and runs a challenge-response
 * handshake for some types. It then configures ECG_Analysis and sets EcgDataReader.deviceReady.
 * After that, readBulk streams samples into a caller's circular buffer. All IN transfers share
 * readBuffer under readLock, writes are serialized under writeLock, and disconnect closes the
 * connection and unregisters the receiver.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.ecgmac.ecgtab.ECG_Analysis;
import com.oblerio.yixin.common.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

public class UsbEcgDevice {

	public UsbManager usbManager = null;
	public UsbDevice usbDevice = null;

	/**
	 * Staging area of 16384 bytes for every bulk IN transfer made by readBulk, readResponse and
	 * disconnect.
	 */
	protected byte[] readBuffer;
	protected byte[] scratchBuffer;
	protected final Object readLock = new Object();
	protected final Object writeLock = new Object();
	private UsbDeviceConnection connection = null;
	private UsbEndpoint inEndpoint = null, outEndpoint = null;
	private Context context;

	/**
	 * Single-byte commands, each sent through writeCommand.
	 */
	private final byte cmdChallenge = 0x43, cmdAuth = (byte) 0xaa,
			cmdQuery = 0x66, cmdSync = (byte) 0x88,
			cmdPacemakerOn = (byte) 0xdb, cmdPacemakerOff = (byte) 0xcc;

	private final int pairCount = 8;
	/**
	 * Row i names the two pin indices whose halves are summed into digest[i]. For example, row 0
	 * {7, 6} with pin[7] = 9 and pin[6] = 4 gives 9/2 + 4/2 = 4 + 2 = 6 under integer division.
	 */
	private final int[][] shuffleMap = { { 7, 6 }, { 2, 3 }, { 6, 2 },
			{ 3, 1 }, { 5, 0 }, { 0, 7 }, { 4, 4 }, { 1, 5 } };

	private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.android.ecgmac.USB_PERMISSION")) {
				// A denied permission shows a toast and exits. This cast requires the receiving
				// context to be an EcgMainActivity.
				if (!intent.getBooleanExtra("permission", false)) {
					EcgHelper.showToast(ctx,"采集设备需要你的确认权限");
					((EcgMainActivity) ctx).exitActivity();
				} else
					connect();
			} else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
				UsbDevice device = (UsbDevice) intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// Detach events for other devices are ignored. For a matching board, the reader
				// flags are cleared before the connection is torn down.
				if (device.getVendorId() != 4292)
					return;
				if ((device.getProductId() == 60001)
						|| (device.getProductId() == 60000)) {
					EcgDataReader.connected = false;
					EcgDataReader.deviceReady = false;
					disconnect();
                    EcgHelper.showToast(ctx,"采集设备已断开");
				}
			}
		}
	};

	public void unregisterUsbReceiver() {
		try {
			context.unregisterReceiver(usbReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * The receiver registered here is unregistered by both disconnect and unregisterUsbReceiver.
	 * Either call swallows the exception thrown when the receiver is already gone.
	 */
	public UsbEcgDevice(Context ctx) {
		context = ctx;
		readBuffer = new byte[16384];
		scratchBuffer = new byte[16384];
		IntentFilter filter = new IntentFilter("com.android.ecgmac.USB_PERMISSION");
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		ctx.registerReceiver(usbReceiver, filter);
	}

	/**
	 * Does nothing without a connection, and ignores the transfer result. The 100 ms sleep inside
	 * the lock spaces out consecutive commands.
	 */
	private void writeBulk(byte[] buffer) {
		if (null == connection)
			return;
		synchronized (writeLock) {
			connection
					.bulkTransfer(outEndpoint, buffer, buffer.length, 200);
			EcgHelper.sleepMs(100);
		}
	}

	/**
	 * Reads up to min(buffer.length, 16384) bytes and copies them into buffer starting at
	 * bufferOffset. A timeout, error or missing connection returns 0. For example, with a buffer
	 * of length 1000, offset 900 and len 250, the first 100 bytes go to 900–999 and the remaining
	 * 150 go to 0–149. The caller advances the offset by the returned count.
	 */
	public int readBulk(byte[] buffer, int bufferOffset) {
		int len = 0;
		if (null == connection)
			return 0;

		synchronized (readLock) {
			len = connection.bulkTransfer(inEndpoint,
					readBuffer, Math.min(buffer.length, readBuffer.length),
					200);
			if (len < 0) {
				return 0;
			}

			// Data past the end of the buffer wraps around to its start
			if (0 < ((len + bufferOffset) - buffer.length)) {
				System.arraycopy(readBuffer, 0, buffer, bufferOffset, buffer.length
						- bufferOffset);
				System.arraycopy(readBuffer, buffer.length - bufferOffset, buffer,
						0, (len)
								- ((buffer.length - bufferOffset)));
				return len;
			}
		}
		System.arraycopy(readBuffer, 0, buffer, bufferOffset, len);

		return len;
	}

	private void writeCommand(byte dat) {
		byte[] buffer = new byte[1];
		buffer[0] = dat;
		writeBulk(buffer);
	}

	/**
	 * Makes up to ten attempts, each a 200 ms transfer followed by a 100 ms pause. Returns a copy
	 * of the first non-empty read, or null once all attempts are exhausted.
	 */
	public byte[] readResponse() {
		byte[] buffer;
		if (connection != null) {
			for (int i = 0; i < 10; i++) {
				synchronized (readLock) {
					int len = connection.bulkTransfer(inEndpoint,
							readBuffer, readBuffer.length,
							200);
					if (len > 0) {
						buffer = new byte[len];
						System.arraycopy(readBuffer, 0, buffer, 0, len);
						return buffer;
					}
				}
				EcgHelper.sleepMs(100);
			}
		}
		return null;
	}

	/**
	 * Returns the first byte of the reply that is P, Q, R or T, or -1 when there is no reply or
	 * none of those bytes appears.
	 */
	public byte readBoardType() {

		writeCommand(cmdQuery);
		writeCommand(cmdAuth);
		byte[] readBytes = readResponse();

		if (readBytes != null) {
			for (int i = 0; i < readBytes.length; i++) {
				if (('P' == readBytes[i]) || ('Q' == readBytes[i])
						|| ('R' == readBytes[i]) || ('T' == readBytes[i]))
					return readBytes[i];
			}
		}
		return -1;
	}

	/**
	 * Math.random() * 128 gives pins from 0 to 127, so each digest byte also stays within 0–127.
	 * The board must answer with exactly pairCount bytes equal to the digest. On a match, a second
	 * value is derived from the digest through the same map and sent back.
	 */
	public boolean authenticateBoard() {
		byte[] readBytes;
		byte[] pinCode = new byte[pairCount];
		byte[] digest = new byte[pairCount];

		for (int i = 0; i < pairCount; i++) {
			pinCode[i] = (byte) (Math.random() * 128);
		}

		for (int i = 0; i < pairCount; i++) {
			digest[i] = (byte) ((int) (pinCode[shuffleMap[i][0]]) / 2 + (int) (pinCode[shuffleMap[i][1]])
					/ 2);
		}

		writeCommand(cmdQuery);
		writeCommand(cmdChallenge);
		writeBulk(pinCode);

		readBytes = readResponse();
		if (readBytes == null || readBytes.length != pairCount)
			return false;
		else {
			boolean authenticated = true;
			for (int i = 0; i < pairCount; i++) {
				if (digest[i] != readBytes[i]) {
					authenticated = false;
					break;
				}
			}

			if (authenticated) {

				for (int i = 0; i < pairCount; i++) {
					pinCode[i] = (byte) ((int) (digest[shuffleMap[i][0]]) / 2 + (int) (digest[shuffleMap[i][1]])
							/ 2);
				}
				writeBulk(pinCode);
			}
			return authenticated;
		}
	}

	/**
	 * Both commands are sent, each followed by writeBulk's 100 ms pause, with
	 * ECG_Analysis.SetPacemaker(2) called between them.
	 */
	public void enablePacemaker()
	{
		writeCommand(cmdPacemakerOn);
		ECG_Analysis.SetPacemaker(2);
		writeCommand(cmdPacemakerOff);
	}

	public void sendQuery()
	{
		writeCommand(cmdQuery);	

	}

	/**
	 * Sends control request 0 with value 0, drains one pending read, closes the connection and
	 * clears deviceReady. The receiver is unregistered even when there was no connection, so later
	 * detach and permission broadcasts go unhandled.
	 */
	public void disconnect() {
		if (connection != null) {
			sendControl(0x00, 0x00);

			connection.bulkTransfer(inEndpoint, readBuffer,
					readBuffer.length, 200);

			connection.close();
			EcgDataReader.deviceReady = false;
			connection = null;
		}
		try {
			context.unregisterReceiver(usbReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses only the last interface. As a side effect it stores the bulk endpoints in the fields,
	 * and if several endpoints share a direction, the last one wins.
	 */
	private UsbInterface findInterface()
	{

		UsbInterface usbInterface = null;
		if(usbDevice!=null)
		{
			usbInterface = usbDevice.getInterface(usbDevice.getInterfaceCount() -1);
			for (int i = 0; i < usbInterface.getEndpointCount(); i++)
			{
				UsbEndpoint ep = usbInterface.getEndpoint(i);
				if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {

					if (ep.getDirection() == UsbConstants.USB_DIR_IN)
						inEndpoint = ep;
					else
						outEndpoint = ep;
				}
			}
		}
		return usbInterface;
	}

	/**
	 * Fetches UsbManager lazily and keeps the first device with vendor 4292 and product 60000 or
	 * 60001 in usbDevice, which requestPermission and connect rely on.
	 */
	public boolean findDevice()
	{
		if (null == usbManager)
			usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> devicelist = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator;
		if (devicelist.isEmpty())
			return false;
		else
		{
			deviceIterator = devicelist.values().iterator();
			UsbDevice device;
			while (deviceIterator.hasNext()) 
			{
				device = deviceIterator.next();
				if (device.getVendorId() == 4292) 
				{
					if((device.getProductId() == 60001)
							|| (device.getProductId() == 60000))
					{
						usbDevice = device;
						return true;
					}
				}
			}    
		}
		return false;

	}

	/**
	 * Applies the same id match as findDevice but stores nothing, so it can be called without an
	 * instance.
	 */
	public static boolean isDevicePresent(Context ctx)
	{
		UsbManager usbMgr = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> devicelist = usbMgr.getDeviceList();
		Iterator<UsbDevice> deviceIterator;
		if (devicelist.isEmpty())
			return false;
		else
		{
			deviceIterator = devicelist.values().iterator();
			UsbDevice device;
			while (deviceIterator.hasNext()) 
			{
				device = deviceIterator.next();
				if (device.getVendorId() == 4292) 
				{
					if((device.getProductId() == 60001)
							|| (device.getProductId() == 60000))
					{
						return true;
					}
				}
			}    
		}
		return false;

	}

	/**
	 * Returns early when the board is already ready or findDevice has not stored a manager and
	 * device. Otherwise it connects directly, or requests permission so the receiver can call
	 * connect later.
	 */
	public void requestPermission()
	{
		if(EcgDataReader.deviceReady)
			return;		
		if (null == usbManager)
			return;
		if (null == usbDevice)
			return;

		if(usbManager.hasPermission(usbDevice))
		{
			connect();

		} else {
			PendingIntent usb_permission_intent = PendingIntent.getBroadcast(
					context, 0, new Intent("com.android.ecgmac.USB_PERMISSION"), 0);
			usbManager.requestPermission(usbDevice, usb_permission_intent);
		}
	}

	/**
	 * Reader positions and the pending flag are reset even when the board is already ready.
	 */
	public void connect() 
	{
		EcgDataReader.dataPending = false;
		EcgDataReader.resetPositions();
		if(EcgDataReader.deviceReady)
			return;

		// Probing runs once; an exception restarts it
		while (true) {
			try {
				while (true) {
					connection = usbManager.openDevice(usbDevice);
					// When the device cannot be opened or its interface claimed, deviceReady stays
					// false and the check below calls disconnect.
					if ((connection == null) || (!connection.claimInterface(findInterface(), true)))
						break;

					// These three control requests precede configureSerial in every attempt.
					sendControl(0x00, 0x01);
					int SETLINEE = 0x07;
					sendControl(SETLINEE, 0x0303);
					int Config_hw = 0x01;
					sendControl(Config_hw, 0x0180);

					if (configureSerial(115200, 8, 1, 0))
					{


						byte boardType = readBoardType();
						Logger.logDebug("USB ops", "board auth = " + boardType);
						// An unrecognised reply ends probing without a ready board.
						if ((byte) -1 != boardType) 
						{
							// R and T boards are accepted without the handshake. Q and P boards
							// must pass authenticateBoard, and Q gets different SetDataBuffer
							// arguments from the others.
							if (('R' == boardType) ||('T' ==  boardType))
							{
								ECG_Analysis.SetDataBuffer(2119,
										4.107307, (char) boardType);
								EcgDataReader.deviceReady = true;
								break;
							}
							else if ('Q' == boardType) 
							{
								if (authenticateBoard() != false)
								{
									ECG_Analysis.SetDataBuffer(2056,
											4.250919, (char) boardType);
									EcgDataReader.deviceReady = true;
								}
								break;
							} 
							else if ('P' == boardType) 
							{
								if (authenticateBoard() != false)
								{
									ECG_Analysis.SetDataBuffer(2119,
											4.107307, (char) boardType);
									EcgDataReader.deviceReady = true;
								}
								break;
							}
						}				
					}				
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			// Any path that leaves deviceReady false closes the connection and unregisters the
			// receiver.
			if(!EcgDataReader.deviceReady)
				disconnect();
			return;
		}

	}

	/**
	 * Under the USB standard, request type 0x41 is a vendor request from host to device addressed
	 * to an interface. This sends no data, uses index 0 and a 5 s timeout, and returns the
	 * transfer result, which is negative on failure.
	 */
	private int sendControl(int request, int value) {
		int RequestType = 0x41;
		int  ret = connection.controlTransfer(RequestType,
				request, value, 0, null, 0, 5 * 1000);

		return ret;
	}

	/**
	 * Packs the baud rate little-endian into four bytes and sends it as request 30. For example,
	 * 115200 = 0x0001C200 becomes the bytes 00 C2 01 00.
	 */
	private boolean sendConfig(int baud) 
	{
		int dwDTERAte = 30;

		byte[] len_cont = new byte[4];
		len_cont[0] = (byte) (baud & 0xFF);
		len_cont[1] = (byte) ((baud >> 8) & 0xFF);
		len_cont[2] = (byte) ((baud >> 16) & 0xFF);
		len_cont[3] = (byte) ((baud >> 24) & 0xFF);

		int RequestType = 0x41;
		int ret = connection.controlTransfer(RequestType, dwDTERAte,
				0, 0, len_cont, 0x0004, 5 * 1000);
		if (ret < 0) 
		{
			return false;
		}
		return true;
	}

	/**
	 * Stops if setting the baud rate fails. After that it sends three separate request-3
	 * transfers, each carrying only its own field: data bits shifted left by 8, parity shifted
	 * left by 4, then stop bits. For (115200, 8, 1, 0) the values are 0x0800, 0 and 0. The results
	 * of these three are ignored, so the method returns true whenever the baud rate was set.
	 */
	private boolean configureSerial(int baudRate, int dataBitNum, int stopBitNum,
			int parityBitFlag) 
	{
		boolean baudSet = sendConfig(baudRate);
		if (!baudSet) 
		{
			return baudSet;
		}
		int lineControl = 8 << 8;
		switch (dataBitNum) 
		{
		case 5:
			lineControl = 5 << 8;
			break;
		case 6:
			lineControl = 6 << 8;
			break;
		case 7:
			lineControl = 7 << 8;
			break;
		default:
			break;
		}
		sendControl(3, lineControl);
		lineControl = 0;
		switch (parityBitFlag) {
		case 1:
			lineControl = 1 << 4;
			break;
		case 2:
			lineControl = 2 << 4;
			break;
		default:
			break;
		}

		sendControl(3, lineControl);

		lineControl = 0;
		switch (stopBitNum) 
		{
		case 2:
			lineControl = 2;
			break;
		case 1:
		default:
			break;
		}
		sendControl(3, lineControl);
		return baudSet;
	}

}
