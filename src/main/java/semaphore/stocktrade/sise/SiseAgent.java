/*
 * Keeps market-data subscriptions for one stock at a time on a SiseConnection and passes received
 * packets to UI handlers. startSiseHogaReceive sets the stock code and handlers and opens the
 * price channel (13) and the order-book channel (20, or 23 in extra mode); onConnected opens them
 * again after a connection. handleResponse parses each packet, caches the latest one for the
 * current code and sends an empty message; the receivers then read the cache through the static
 * getters. Code and handler changes happen under stockChannelLock. Static last-requested codes
 * reset the cache when a channel opens for a new stock.
 */
package semaphore.stocktrade.sise;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.Main;

import com.wise.net.PacketDecoder;
import com.wise.net.PacketEncoder;

import java.io.IOException;

import semaphore.stocktrade.core.StockCodeMng;

/**
 * 시세 Connection 클래스
 */
public class SiseAgent extends SiseConnection {
    /**
     * Sise data goes to siseHandler and hoga data to hogaHandler.
     */
    public static final int MSG_SISE_DATA = 1;
    /**
     * Messages carry no data; receivers fetch the cached packet through getLastSisePacket or
     * getLastHogaPacket.
     */
    public static final int MSG_HOGA_DATA = 0;
    /**
     * Sent for favour-list replies, with arg1 holding the result code and obj the trimmed reply
     * text.
     */
    public static final int MSG_ADDFAVORLIST_RES = 501;
    private PacketEncoder out = new PacketEncoder();
    private HogaInfoList lastHogaList;
    private SiseInfo lastSiseInfo;
    /**
     * Empty placeholders, so the cache and getters never hold null before the first packet.
     */
    private static HogaInfoList emptyHogaList = new HogaInfoList();
    private static SiseInfo emptySiseInfo = new SiseInfo();
    /**
     * Selects channels 23 and 24 for the order book instead of 20 and 21.
     */
    public boolean bExtraHoga;
    private int oldTabID;

    /**
     * Static, so they track the last opened code across instances; only checkSiseHogaInfo updates
     * them.
     */
    private static int iLastReqSiseStockCode = 0;
    private static int iLastReqHogaStockCode = 0;

    private Object stockChannelLock = new Object();
    private int iStockCode;
    private String companyName;
    private Handler siseHandler, hogaHandler;
    private long expire_t;
    private boolean enbleTrace = false;			// If enableDebugTracing(true), show the tracing.

    /**
     * One shared object each, updated in place on every reset rather than allocated anew.
     */
    private static HogaInfoList resetedHogaList = new HogaInfoList();
    private static SiseInfo restedSiseInfo = new SiseInfo();

    private static SiseAgent instance = null;
    private static final boolean DISABLE = true;

    public SiseAgent(boolean isInstance) {
        super("Sise");
        iStockCode = 660;
        companyName = "하이닉스";
        lastHogaList = emptyHogaList;
        lastSiseInfo = emptySiseInfo;
        if (isInstance == true) {
            // Locks on the class so that only one instance constructed with true registers itself.
            synchronized (this.getClass()) {
                Main.debugAssert(instance == null);
                instance = this;
            }
        }
    }

    public static SiseAgent getInstance() {
        Main.debugAssert(instance != null);
        return instance;
    }

    public void enableDebugTracing(boolean enable) {
        enbleTrace = enable;
    }

    public void startSiseHogaReceive(String stockCode, Handler siseHandler, Handler hogaHandler) {
        synchronized (stockChannelLock) {
            // Handlers are set before initChannel, which opens only the channels whose handler is
            // not null.
            this.iStockCode = StockCodeMng.convertIntStockCode(stockCode);
            this.hogaHandler = hogaHandler;
            this.siseHandler = siseHandler;
            initChannel();
        }
    }

    public void stopSiseHogaReceive() {
        synchronized (stockChannelLock) {
            // Handlers are cleared before the stop packets, so late responses are dropped in
            // handleResponse. Channels 21 (24 in extra hoga mode) and 15 close what 20 (23) and
            // 13 open.
            siseHandler = hogaHandler = searchResultFormHandler = null;
            // Closes by the codes of the last cached packets, not iStockCode, so the channels that
            // were actually receiving are the ones closed.
            sendSimplePacket(bExtraHoga ? 24 : 21, lastHogaList.nCode);
            sendSimplePacket(15, lastSiseInfo.nCode);
            // 마지막 패킷 전송시 아직 내부적으로 들어오지 않았을 수 있
            // 는 응답을 막기 위해 짧은 시간동안 대기함
            expire_t = System.currentTimeMillis() + 1000; //msec
        }
    }

    private Handler searchResultFormHandler;

    public void sendFavorList(SisePacket.FavorListInfo info, Handler searchResultFormHandler) {
        // Set outside the lock; handleGeneralResponse reads it only once.
        this.searchResultFormHandler = searchResultFormHandler;
        synchronized (stockChannelLock) {
            postPacket(new SisePacket(info));
        }
    }

    // 일반 호가 / EXTRA 호가 채널 전환
    public void enableExtraHoga(boolean enable, int tabid) {
        // Sends only when the mode or tab changes while order-book receiving is active: turning
        // extra on closes 21 and opens 23, and turning it off closes 24 and opens 20. The fields
        // below are updated in every case.
        if( bExtraHoga != enable || oldTabID != tabid ) {
            if( hogaHandler != null) {
                if( enable ) {
                    Log.d("lcw","SiseAgent: StartHogaExtra");
                    sendSimplePacket(21,iStockCode);
                    sendSimplePacket(23,iStockCode);
                }
                else {
                    Log.d("lcw","SiseAgent: StopHogaExtra");
                    sendSimplePacket(24,iStockCode);
                    sendSimplePacket(20,iStockCode);
                }
            }
        }
        bExtraHoga = enable;
        oldTabID = tabid;
    }

    private void sendSimplePacket(int channel, int iStockCode) {
        postPacket(new SisePacket(channel, iStockCode));
        // Opening channels 13, 20 and 23 may reset the cache for a new code; closing channels fall
        // through the switch with no effect.
        checkSiseHogaInfo(channel, iStockCode);
    }

    protected void handleGeneralResponse(int packetType, PacketDecoder in) throws IOException {
        // Reply layout: a little-endian int fid, a little-endian int result code, then a 128-byte
        // UTF-8 text field whose padding is trimmed.
        int fid = in.readInt_LE();
        int rc = in.readInt_LE();
        String data = in.readUtf8(128);
        data = data.trim();
        if (enbleTrace)
            Log.e("GEN", String.valueOf(fid) + ":" + String.valueOf(rc) + ":" + data);
        if (fid == SisePacket.FAVOR_LIST) {
            // Read once, as stopSiseHogaReceive may clear the field on another thread.
            Handler searchResultFormHandler = this.searchResultFormHandler;
            if (searchResultFormHandler != null) {
                Message msg = new Message();
                msg.what = MSG_ADDFAVORLIST_RES;
                msg.arg1 = rc;
                msg.obj = data;
                searchResultFormHandler.sendMessage(msg);
            }
        }
    }

    private void initChannel() {
        synchronized (stockChannelLock) {
            // A code of zero or less means no stock is chosen, so nothing is opened.
            if (iStockCode > 0) {
                if (siseHandler != null)
                    sendSimplePacket(13, iStockCode);
                if (hogaHandler != null) {
                    sendSimplePacket(20, iStockCode);
                    // Opening the normal order-book channel puts the agent back in normal mode.
                    bExtraHoga = false;
                }

            }
        }

    }

    @Override
    public void onConnected() throws IOException {
        super.onConnected();
        // Runs after every connect, so a new connection subscribes again to the current stock.
        initChannel();
    }


    protected void handleResponse(int fid, PacketDecoder in) throws IOException {
        if (enbleTrace)
            android.util.Log.i("sise", "recv " + fid + ":" + in.maxAvailable());
        switch (fid) {
            case 61: // 호가 응답
                HogaInfoList hogaList;
                // Parsing happens outside the lock; the lock covers only the comparison, the cache
                // update and any resubscribe.
                hogaList = new HogaInfoList(in);
                synchronized (stockChannelLock) {
                    if (hogaHandler == null) {
                        // 수신 중지 후 들어온 호가는 무시함
                    } else if (hogaList.nCode == iStockCode) {
                        lastHogaList = hogaList;
                        hogaHandler.sendEmptyMessage(MSG_HOGA_DATA);
                    } else if (hogaList.nCode != 0) {
                        // 다른 종목의 호가가 들어오면 이전 채널을 닫고 현재 종목으로 다시 요청함
                        if (bExtraHoga) {
                            sendSimplePacket(24, lastHogaList.nCode);
                            sendSimplePacket(23, iStockCode);
                        } else {
                            sendSimplePacket(21, lastHogaList.nCode);
                            sendSimplePacket(20, iStockCode);
                        }
                    }
                }
                break;
            case 51: // 시세 응답
                SiseInfo siseInfo;
                siseInfo = new SiseInfo(in);
                synchronized (stockChannelLock) {
                    if (siseHandler == null) {
                        if (System.currentTimeMillis() > expire_t)
                            android.util.Log.w("sise", siseInfo.nCode + " closed");
                    } else if (siseInfo.nCode == iStockCode) {
                        lastSiseInfo = siseInfo;
                        siseHandler.sendEmptyMessage(MSG_SISE_DATA);
                        android.util.Log.w("sise", siseInfo.nCode + " receieved ");
                    } else {
                        sendSimplePacket(15, lastSiseInfo.nCode);
                        sendSimplePacket(13, iStockCode);
                        android.util.Log.w("sise", siseInfo.nCode + " != " + iStockCode);
                    }
                }
                break;
            case 70: // 일반 응답
                handleGeneralResponse(fid, in);
                break;
        }
    }


    public static SiseInfo getLastSisePacket() {
        // Until an instance is registered, each call returns a new empty object.
        return instance == null ? new SiseInfo() : instance.lastSiseInfo;
    }

    public static HogaInfoList getLastHogaPacket() {
        return instance == null ? new HogaInfoList() : instance.lastHogaList;
    }

    public static int getCurrentPrice() {
        return instance == null ? 0 : instance.lastSiseInfo.nowValue;
    }

    public static int getCurrentIntStockCode() {
        return instance == null ? 0 : instance.lastSiseInfo.nCode;
    }

    public static int getSanghangPrice() {
        // Returns 0 whenever no instance, no order book or no upper-limit entry exists.
        if((instance != null) && (instance.lastHogaList != null) && (instance.lastHogaList.sangHanGa != null)) return instance.lastHogaList.sangHanGa.getPrice();
        else return 0;
    }

    public static int getHahanPrice() {
        if((instance != null) && (instance.lastHogaList != null) && (instance.lastHogaList.haHanGa != null)) return instance.lastHogaList.haHanGa.getPrice();
        else return 0;
    }

    public static int getCapitalStockCount() {
        if((instance != null) && (instance.lastSiseInfo != null)) return instance.lastSiseInfo.capitalstock;
        else return 0;
    }

    // 새 종목 요청 시 이전 종목의 시세/호가 데이터를 초기화함
    public static void checkSiseHogaInfo(int channel, int iStockCode) {
        // Example: opening 13 for code 200 after 100 resets the price cache and records 200; a
        // second open for 200 does not reset. A code of 0 never resets, but it is still recorded.
        switch (channel) {
            case 13:
                if ((iStockCode > 0) && (iLastReqSiseStockCode != iStockCode)) resetLastSiseInfo(iStockCode);
                iLastReqSiseStockCode = iStockCode;
                break;

            case 20:
            case 23:
                if ((iStockCode > 0) && (iLastReqHogaStockCode != iStockCode)) resetLastHogaInfo(iStockCode);
                iLastReqHogaStockCode = iStockCode;
                break;
        }
    }

    public static void resetLastSiseInfo(int iStockCode) {
        if (instance == null) {
            Log.e("lcw", "[chkSHBuf] resetLastSiseInfo : instance is null");
            return;
        }
        Log.w("lcw", "[chkSHBuf] resetLastSiseInfo : iStockCode=" + iStockCode);
        restedSiseInfo.setStockCodeOnlyResetData(iStockCode);
        // The shared object becomes the cache, so every reset replaces the cached packet with that
        // same object.
        instance.lastSiseInfo = restedSiseInfo;
        // 현재 나의 시세 데이터 소유자인 핸들러에게 SISE 데이터 리셋을 알림
        if (instance.hogaHandler != null)
            instance.hogaHandler.sendEmptyMessage(MSG_SISE_DATA);
    }

    public static void resetLastHogaInfo(int iStockCode) {
        if (instance == null) {
            Log.e("lcw", "[chkSHBuf] resetLastHogaInfo : instance is null");
            return;
        }
        Log.d("lcw", "[chkSHBuf] resetLastHogaInfo : iStockCode=" + iStockCode);
        resetedHogaList.setStockCodeOnlyResetData(iStockCode);
        // Later packets for the current code replace this reset object in the cache.
        instance.lastHogaList = resetedHogaList;
        // 현재 나의 호가 데이터 소유자인 핸들러에게 HOGA 데이터 리셋을 알림
        if (instance.hogaHandler != null)
            instance.hogaHandler.sendEmptyMessage(MSG_HOGA_DATA);
    }

}
