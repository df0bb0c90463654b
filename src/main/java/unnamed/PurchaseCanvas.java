package unnamed;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Full-screen purchase dialog. Its run loop polls input roughly every 50 ms until finished is set.
 */
public class PurchaseCanvas
   extends Canvas
   implements Runnable, Constants
{
	private MIDlet midlet = null;
	private Game nextScreen = null;
	
	public boolean finished;
	private int action;
	
	private int width;
	private int height;
	
	private String recordStoreName;
	public int recordIndex;
	public byte holdFrames = 5;
	public byte holdCounter = 0;
	private boolean skipMemoryCheck = false;
	private Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	private int buttonBarHeight;
	private ScrollText dialog = null;
	public static String[][] smsTable;
	private int levelIndex;
	
	private Hashtable scores = new Hashtable();

	/**
	 * States: 0 is the prompt, 1 is sending, 2 is failed, 3 is sent, 4 is closed and 5 is already
	 * bought.
	 */
	public int screenState;
	private int sentCount;
	private int targetCount;
	private boolean recordLocked;

	private long frameInterval = 50;
	public boolean inputReleased = false;
	
	public PurchaseCanvas(MIDlet midlet, Game nextScreen, String recordStoreName, int screenWidth, int screenHeight)
	{
		this.nextScreen = nextScreen;
		this.recordStoreName = recordStoreName;
		width = screenWidth;
		height = screenHeight;
		this.midlet = midlet;
		setFullScreenMode(true);
		buttonBarHeight = font.getHeight() + 2;
		sentCount = 0;
		initTable();

		new Object()
		{
			{
				System.currentTimeMillis();
			}
		};
	}
	
	private void exit()
	{
		if (dialog != null)
		{
			dialog.clearLines();
			dialog = null;
		}
		finished = true;
	}
	
	public final void paint(Graphics graphics)
	{
		graphics.setFont(font);
		graphics.setClip(0, 0, width, height);
		graphics.setColor(0xfae7d6);
		graphics.fillRect(0, 0, width, height);

		switch (screenState)
		{
		case 0: 
			// Requires dialog to be set before state 0 is painted, or this throws
			// NullPointerException.
			dialog.paint(graphics);
			graphics.setClip(0, 0, width, height);

			graphics.setColor(0xffffff);
			graphics.fillRect(0, height - buttonBarHeight, width, buttonBarHeight);
			graphics.setColor(0);			
			// The left soft-key label is drawn only when the dialog flags the text as ready. The
			// same flag gates sending.
			if (ScrollText.dirty)
			{
				graphics.drawString("\u53d1\u9001", 1, height - 1, Graphics.BOTTOM | Graphics.LEFT);				
			}
			graphics.drawString("\u53d6\u6d88", width - 1, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawString("\u5df2\u53d1" + sentCount + "\u6761", width >> 1, height - 1, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		case 1:
			graphics.setColor(0x874a24);
			graphics.drawString("\u53d1\u9001\u4e2d", width >> 1, ((height - buttonBarHeight) - 4) >> 1, Graphics.BOTTOM | Graphics.HCENTER);
			graphics.drawString("\u8bf7\u7a0d\u7b49...", width >> 1, ((height - buttonBarHeight) + 4) >> 1, Graphics.TOP | Graphics.HCENTER);
			break;
		case 2:
			graphics.setColor(0x874a24);
			graphics.drawString("\u53d1\u9001\u5931\u8d25", width >> 1, ((height - buttonBarHeight) - 4) >> 1, Graphics.BOTTOM | Graphics.HCENTER);
			graphics.drawString("\u662f\u5426\u91cd\u8bd5?", width >> 1, ((height - buttonBarHeight) + 4) >> 1, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(0xffffff);
			graphics.fillRect(0, height - buttonBarHeight, width, buttonBarHeight);
			graphics.setColor(0);
			graphics.drawString("是", 1, height - 1, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString("否", width - 1, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 3:
			graphics.setColor(0x874a24);
			graphics.drawString("发送成功", width >> 1, ((height - buttonBarHeight) - 4) >> 1, Graphics.BOTTOM | Graphics.HCENTER);
			graphics.drawString("注意保存游戏!", width >> 1, ((height - buttonBarHeight) + 4) >> 1, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(0xffffff);
			graphics.fillRect(0, height - buttonBarHeight, width, buttonBarHeight);
			graphics.setColor(0);
			graphics.drawString("继续", 1, height - 1, Graphics.BOTTOM | Graphics.LEFT);
			break;
		case 5:
			graphics.setColor(0x874a24);
			graphics.drawString("此功能已购买", width >> 1, ((height - buttonBarHeight) - 4) >> 1, Graphics.BOTTOM | Graphics.HCENTER);
		
			graphics.setColor(0xffffff);
			graphics.fillRect(0, height - buttonBarHeight, width, buttonBarHeight);
			graphics.setColor(0);
			graphics.drawString("继续", 1, height - 1, Graphics.BOTTOM | Graphics.LEFT);
			break;
		case 100:
			break;
		default:
			break;
		}
	}
	
	public final void keyPressed(int inputKey)
	{
		int keyCode = Math.abs(inputKey);
		try
		{
			// Some devices throw on unknown codes, so the raw key code is used as a fallback.
			action = (byte) getGameAction(inputKey);
		}
		catch (Exception e)
		{
			action = inputKey;
		}
		switch (action)
		{
		case Canvas.LEFT:
		case Canvas.RIGHT:
		case Canvas.UP:
		case Canvas.DOWN:
			// Direction keys are ignored. Only the number keys 2 and 8 scroll.
			return;
		default:
			action = (byte) Math.abs(inputKey);
		}
		switch (action)
		{
		// Soft-key codes map to the internal confirm (1000) and cancel (1001) actions.
		case 6:
		case 21:
			action = 1000;
			break;
		case 7:
		case 22:
			action = 1001;
			break;
		case Canvas.KEY_NUM2:
			action = Canvas.UP; break;
		case Canvas.KEY_NUM8:
			action = Canvas.DOWN; break;
		default:
		}
	}
	
	public final void keyReleased(int keyCode)
	{
		inputReleased = true;
	}
	
	/**
	 * The value 100 means no pending action.
	 */
	private void resetAction()
	{
		action = 100;
		holdCounter = 0;
	}
	
	private void updateState()
	{
		if (action == 100)
		{
		    return;
		}
		// A held key repeats only once every holdFrames ticks.
		if (holdCounter > 0 && holdCounter < holdFrames)
		{
		    holdCounter += 1;
		    return;
		}
		switch (screenState)
		{
		case 0:
			if (action == Canvas.DOWN || action == Canvas.UP)
			{
				dialog.scroll(action);
				break;
			}
			else if (action == 1000 || action == 1002)
			{
				if (ScrollText.dirty)
				{
					screenState = 1;
					// Paints the sending state synchronously, because sendSms blocks this thread.
					repaint();
					serviceRepaints();
					// Requires levelIndex to be within smsTable. saveProgress increments it after
					// every success.
					if (sendSms(smsTable[levelIndex][0], smsTable[levelIndex][1]))
					{
						saveProgress();
						screenState = 3;
					}
					else
					{
						screenState = 2;
					}
				}
			}
			else if (action == 1001)
			{
				screenState = 4;
				nextScreen.onPurchaseClosed(this);
				showScreen(nextScreen);
				exit();
			}
			break;
		case 2:
			if (action == 1000 || action == 1002)
			{
				screenState = 1;
				repaint();
				serviceRepaints();
				if (sendSms(smsTable[levelIndex][0], smsTable[levelIndex][1]))
				{
					saveProgress();
					screenState = 3;
				}
				else
				{
					screenState = 2;
				}
			}
			else if (action == 1001)
			{
				screenState = 4;
				nextScreen.onPurchaseClosed(this);
				showScreen(nextScreen);
				exit();
			}
			break;
		case 3:
			if (action == 1000 || action == 1002)
			{
				// Finishes once sentCount reaches targetCount. Otherwise the prompt is shown again
				// for the next message.
				if (sentCount == targetCount)
				{
					if (!recordLocked)
					{
						clearProgress();
					}
					nextScreen.onPurchaseClosed(this);
					showScreen(nextScreen);
					exit();
				}
				else
				{
					dialog.layout(1, 1, width - 2, (height - buttonBarHeight) - 2, font, "\u7528\u6237\u6536\u5230\u77ed\u4fe1\u540e\uff0c\u8bf7\u4e0d\u8981\u56de\u590d\u4fe1\u606f\u3002\u5c0a\u656c\u7684\u7528\u6237\uff0c\u518d\u6b21\u70b9\u51fb\u4e0b\u4e00\u6b65\u5373\u540c\u610f\u541110600000\u53d1\u9001\u77ed\u4fe1\u4ee5\u5b8c\u6210\u652f\u4ed8\u5b9d\u8f6f\u7cbe\u54c1\u5355\u673a\u6e38\u620f\uff0c\u8d39\u7528\u4e3a6\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5ba2\u670d\uff1a4000000000.\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u4e2d\u56fd\u79fb\u52a8\u901a\u4fe1\u8d26\u6237\u652f\u4ed8\u4e1a\u52a1\u3002", 8866340, true, true);
					screenState = 0;
				}
			}
			break;
		case 5:
			if (action == 1000)
			{
				nextScreen.onPurchaseClosed(this);
				showScreen(nextScreen);
				exit();
			}
			break;
		default:
			break;
		}

		// Confirm and cancel fire once per press and are then cleared.
		if (action == 1000 || action == 1002 || action == 1001)
		{
			resetAction();
		}
		if (action != 100)
		{
			if (holdCounter == 0)
			{
				holdCounter = 1;
			}
		}

		// A key release cancels any hold repeat for the following tick.
		if (inputReleased)
		{
			action = 100;
			holdCounter = 0;
		}
	}
	
	public final void pointerPressed(int x, int y)
	{
		// Only taps in the bottom button bar count. The left third confirms, the right third
		// cancels, and the middle does nothing.
		if(y<height - buttonBarHeight)
		{
			return;
		}
		if(x<=width / 3)
		{
			action = 1000;	
		}
		else if(x>width * 2 / 3)
		{
			action = 1001;
		}
	}

	public final void pointerReleased(int x, int y)
	{
		keyReleased(0);
	}

	private boolean sendSms(String addr, String msg)
	{
		if (!skipMemoryCheck && Runtime.getRuntime().totalMemory() == 8000000)
		{
			return false;
		}
		boolean success = true;
		// The connection is closed in finally whether or not sending succeeds. A failure shows up
		// only in the returned false.
		MessageConnection connection = null;
		try
		{
			connection = (MessageConnection) Connector.open("sms://" + addr);
			TextMessage message = (TextMessage) connection.newMessage("text");
			message.setAddress("sms://" + addr);
			message.setPayloadText(msg);
			connection.send(message);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			success = false;
		}		
		finally
		{
			if (connection != null)
			{
				try
				{		
					connection.close();
				}
				catch (Exception e) 
				{

				}
			}
		}
		return success;
	}

	private void saveProgress()
	{
		sentCount++;
		levelIndex++;
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(recordStoreName, true);
			// Records are 1-based, so the record is written only if it already exists. The
			// in-memory table is updated either way.
			if (store.getNumRecords() >= recordIndex)
			{
				// The count is stored as one byte, so it wraps above 127.
				store.setRecord(recordIndex, new byte[] { (byte) sentCount }, 0, 1);
			}
			scores.put(new Integer(recordIndex), new Integer(sentCount));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private void clearProgress()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(recordStoreName, true);
			if (store.getNumRecords() >= recordIndex)
			{
				store.setRecord(recordIndex, new byte[] { 0x00 }, 0, 1);
			}
			scores.put(new Integer(recordIndex), new Integer(0));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public final void hideNotify()
	{
	}
	
	public final void showNotify()
	{
		finished = false;
	}

	private static void initTable()
	{
		// The table is static and shared by all instances, so it is built only once.
		if ((smsTable != null) && (smsTable.length > 0))
		{
			return;
		}
		smsTable = new String[2][];
		smsTable[0] = new String[2];
	}
	
	private void showScreen(Displayable screen)
	{
		Display display = Display.getDisplay(midlet);
		display.setCurrent(screen);
	}
	
    public final void run()
    {
        try
        {       	
            long startTime = 0;
            long endTime = 0;        	
            while (!finished)
            {
                startTime = System.currentTimeMillis();
                updateState();
                repaint();
                serviceRepaints();
                // The time this frame took. The loop sleeps for the rest of frameInterval.
                endTime = System.currentTimeMillis() - startTime;
                if (endTime < frameInterval)
                {
                    Thread.sleep(frameInterval - endTime);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
