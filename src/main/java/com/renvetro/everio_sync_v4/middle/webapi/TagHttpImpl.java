/*
 * Sends commands to a device by HTTP POST and hands the parsed replies back to a caller-supplied
 * Callback. Each request method asks TagCommandBuilder for a command array, records its kind in
 * requestType, and posts one element of that array through the RetroFitBase built in the
 * constructor. RetroFitBase reports back to the private RetroFitCallbackImpl, which turns
 * transport failures, HTTP error codes and reply bodies into onErrorResponsed or onResponsed
 * calls. requestType is the only state shared between the sending side and the receiving side, so
 * a reply is read according to the request issued most recently.
 */
package com.renvetro.everio_sync_v4.middle.webapi;

import java.net.HttpURLConnection;

import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.retrofit.RetroFitBase;

public class TagHttpImpl {

    private static final String TAG = "EVERIO TagHttpImpl"; //$NON-NLS-1$
    private static final boolean D = false;

    /** コールバック */
    private Callback callback = null;

    /** リトロフィット */
    private RetroFitBase retroFitBase = null;

    /** リクエスト種別 */
    private ReqType requestType = null;

    /**
     * Each request method stores one of these values before posting. The reply handler extracts
     * data only for Specs, State, TeamTable and SetTeam, so every other value gives a null
     * DataBundle even when the reply succeeds.
     */
    public static enum ReqType {
        Specs, State, TeamTable, SetTeam, Marker, GameStart, GameEnd, ScoreAdd, ScoreEdit,
        Caption, TiebreakStart, TiebreakEnd, Undo,
    }

    /** インデックス：DATA固定 */
    private int INDEX_DATA = 1;

    /**
     * コンストラクタ.
     */
    public TagHttpImpl(String cookie, String address, String port, Callback callback) {
        this.callback = callback;
        // requestType starts as null, so a reply that arrives before any request method has run is
        // reported through onErrorResponsed rather than dispatched.
        this.requestType = null;
        // The inner RetroFitCallbackImpl is registered here, so every network outcome passes
        // through this object before it reaches the caller's Callback.
        this.retroFitBase = new RetroFitBase(cookie, address, port, new RetroFitCallbackImpl());
    }

    /**
     * リクエスト実行（スペック情報取得）
     * @result true : 成功、false:失敗
     */
    public boolean requestSpecs() {
        // isSucceed stays false when the builder returns null; nothing is posted and requestType
        // keeps its earlier value.
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder.toStringGetSpecs();
        if(commandList != null) {
            // requestType is set before requestPost so it is already in place when the reply
            // handler reads it, and it stays set even if requestPost returns false.
            this.requestType = ReqType.Specs;
            // Only element INDEX_DATA (1) of the builder's array is posted, so each builder result
            // must hold at least two entries; element 0 is not used here.
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        // The value is whatever requestPost returned; the parsed answer arrives later and
        // separately, through the Callback.
        return isSucceed;
    }

    /**
     * リクエスト実行（State情報取得）
     * @result true : 成功、false:失敗
     */
    public boolean requestState() {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringGetState();
        if(commandList != null) {
            this.requestType = ReqType.State;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    /**
     * teamsRef goes straight to the builder, and a successful reply is parsed with
     * getTeamTableData.
     */
    public boolean requestTeamTable(String teamsRef) {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringGetTeamTable(teamsRef);
        if(commandList != null) {
            this.requestType = ReqType.TeamTable;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    /**
     * Marker replies carry no extracted data, so onResponsed receives a null DataBundle.
     */
    public boolean requestMarker(int tid) {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringPutMarker(tid);
        if(commandList != null) {
            this.requestType = ReqType.Marker;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    /**
     * A successful reply to this request is parsed with getTeamIdData.
     */
    public boolean requestSetTeam(String[] names, String color, String[] members) {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringSetTeam(names, color, members);
        if(commandList != null) {
            this.requestType = ReqType.SetTeam;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    public boolean requestGameStart(int sportsId, String title, int gid0, int gid1) {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringPutGameStart(sportsId, title, gid0, gid1);
        if(commandList != null) {
            this.requestType = ReqType.GameStart;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    /**
     * This method and the later request methods follow the same steps as requestSpecs, but their
     * successful replies reach onResponsed with a null DataBundle.
     */
    public boolean requestGameEnd() {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringPutGameEnd();
        if(commandList != null) {
            this.requestType = ReqType.GameEnd;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    public boolean requestAddScore(int layer, int gid, int point1, int point2, int point3) {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringPutAddScore(layer, gid, point1, point2, point3);
        if(commandList != null) {
            this.requestType = ReqType.ScoreAdd;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    public boolean requestEditScore(int layer, int gid0, int set0, int point0, int gid1, int set1, int point1) {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringPutEditScore(layer, gid0, set0, point0, gid1, set1, point1);
        if(commandList != null) {
            this.requestType = ReqType.ScoreEdit;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    public boolean requestTiebreakStart() {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringPutTiebreakStart();
        if(commandList != null) {
            this.requestType = ReqType.TiebreakStart;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    public boolean requestTiebreakEnd() {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringPutTiebreakEnd();
        if(commandList != null) {
            this.requestType = ReqType.TiebreakEnd;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    public boolean requestUndo() {
        boolean isSucceed = false;

        // 1. URL文字列の作製
        String[] commandList = TagCommandBuilder
                .toStringUndo();
        if(commandList != null) {
            this.requestType = ReqType.Undo;
            isSucceed = this.retroFitBase.requestPost(commandList[INDEX_DATA]);
        }

        return isSucceed;
    }

    /**
     * リクエストの中断
     */
    public void abort() {
    }

    /**
     * 内部レスポンスIF.
     */
    private class RetroFitCallbackImpl implements RetroFitBase.Callback {

        @Override
        public void onRequestError() {
            // 通信自体の失敗(応答なし)もエラーとして呼び出し元へ通知する
            if(TagHttpImpl.this.callback != null) {
                // Code 0 marks a call that got no reply at all, which sets it apart from the HTTP
                // status codes passed on below.
                TagHttpImpl.this.callback.onErrorResponsed(Callback.ERROR_RESPONSE, 0);
            }
        }

        @Override
        public void onResponseError(int errorCode) {
            if(TagHttpImpl.this.callback != null) {
                // The HTTP error code from RetroFitBase is passed on unchanged as errorCode.
                TagHttpImpl.this.callback.onErrorResponsed(Callback.ERROR_RESPONSE, errorCode);
            }

        }

        @Override
        public void onResponseCompleted(String str) {
            // When no callback is registered, the reply is dropped without being parsed.
            if(TagHttpImpl.this.callback != null) {
                TagCommandParser parser = null;
                if(str != null) {
                    try {
                        // A null body skips parsing, and a body that the parser rejects with
                        // IllegalArgumentException also leaves parser null; both then fall into
                        // the error branch below.
                        parser = new TagCommandParser(str);
                    } catch (IllegalArgumentException e) {
                        parser = null;
                    }
                }

                if(parser == null || TagHttpImpl.this.requestType == null) {
                    // errorCode HTTP_OK (200) marks a reply that arrived but could not be parsed,
                    // or one that arrived while no request type was recorded. This separates it
                    // from 0 (no reply) and from non-200 HTTP codes.
                    TagHttpImpl.this.callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
                    return;
                }
                // isSuccess reports the status carried in the body. When it is false, returnValues
                // stays null and onResponsed still runs, with false.
                boolean isSucceeded = parser.isSuccess();
                DataBundle returnValues = null;
                if(isSucceeded) {
                    // The type is read when the reply arrives, so if another request method ran in
                    // between, this reply is parsed as that later type.
                    switch (TagHttpImpl.this.requestType) {
                    case Specs:
                        returnValues = parser.getSpecsData();
                        break;
                    case State:
                        returnValues = parser.getStateData();
                        break;
                    case TeamTable:
                        returnValues = parser.getTeamTableData();
                        break;
                    case SetTeam:
                        returnValues = parser.getTeamIdData();
                        break;
                    default:
                        break;

                    }
                }
                // onResponsed runs for every reply that was parsed, whether or not the body
                // reported success.
                TagHttpImpl.this.callback.onResponsed(isSucceeded, returnValues);
            }

        }

    }

    /**
     * コールバックインターフェース.
     */
    public interface Callback extends RetroFitBase.Callback {
        /**
         * This class sends only this errorType, on all three failure paths. errorCode then tells
         * them apart: 0, the HTTP code, or 200 for an unreadable body.
         */
        final static int ERROR_RESPONSE = 1;

        /**
         * ERRORレスポンス時のコールバック。
         * @param errorCode エラーコード
         */
        public abstract void onErrorResponsed(int errorType, int errorCode);

        /**
         * 正常終了時のコールバック。
         *
         * @param returnValues レスポンスBody
         *
         */
        public abstract void onResponsed(boolean isSucceeded, DataBundle returnValues);
    }

}
