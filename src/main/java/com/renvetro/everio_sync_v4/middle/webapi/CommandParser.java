/*
 * Parses a JSON response text in the constructor into its requested command name, result string
 * and data object. It then answers success checks and copies a successful search response's fields
 * into a DataBundle. The constructor throws IllegalArgumentException when the text is null,
 * malformed or not a JSON object; after that, the public methods may be called in any order.
 * getSearchData signals bad data by returning null.
 */
package com.renvetro.everio_sync_v4.middle.webapi;

import com.renvetro.everio_sync_v4.platform.data.DataBundle;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 通信コマンドデータを解析するクラス
 * 
 * 解析時にエラーの有無を検出して例外処理などを加えるために、 コマンドタイプ別にインスタンスを生成する方式をとる。解析に失敗する場合は
 * IllegalArgumentExceptionがスローされる。インスタンス生成後の関数呼び出しは、前後の依存関係なく、
 * 必要なものを自由に使用できる。 異常データの場合は、取得したバンドルはnullを返すことで、エラーハンドリングを行う。
 * 
 * TODO. limitation 現在はSearch専用になっている
 * 
 */
public class CommandParser implements WebApi
{
	private static final String TAG = "EVERIO CommandParser";
	private static final boolean D = false;

	// 画面から指示を受けたコマンドの種類
	private String requested = null;
	// 実行結果の文字列
	protected String result = null;
	// レスポンスに含まれるデータ
	protected JSONObject data = null;

	public CommandParser(String command) throws IllegalArgumentException
	{
		JSONObject root = null;
		JSONTokener token = null;
		Object obj = null;

		if (command != null)
		{
            try
            {
    			token = new JSONTokener(command);
    			obj = token.nextValue();
    			// A top-level array or string leaves root null, so it reaches the throw below just
    			// like a parse error.
    			root = (obj instanceof JSONObject) ? (JSONObject) obj : null;
    			if (root != null)
    			{
    				if (root.has("Requested"))
    				{
    					obj = root.get("Requested");
    					// A non-string Requested becomes "Unknown", which skips reading Result, so
    					// isSuccess then returns false.
    					requested = (obj instanceof String) ? (String) obj : "Unknown";
    				}
    				if (!"Unknown".equals(requested) && root.has("Result"))
    				{
    					obj = root.get("Result");
    					result = (obj instanceof String) ? (String) obj : "DisableError";
    				}
    				// Data is kept only when Result is exactly "Success"; a non-object Data leaves
    				// data null.
    				if ("Success".equals(result) && root.has("Data"))
    				{
    					obj = root.get("Data");
    					data = (obj instanceof JSONObject) ? (JSONObject) obj : null;
    				}
    			}
            }
            catch (JSONException e)
            {
                // 異常データが送られてきた場合であるが、これは意図的な処理
            	root = null;
            }
		}
		if (root == null)
		{
			throw new IllegalArgumentException();
		}
	}

	// --------------------------------------------------------------------------------
	// 応答結果の解析系
	// --------------------------------------------------------------------------------

	/**
	 * スキャンコマンドの応答かどうかを判定する
	 */
	private boolean isSearchResponse()
	{
		return (requested != null) ? "Search_Everio2012Regular".equals(requested) : false;
	}

	/**
	 * コマンド実行時の成否を判定する
	 */
	public boolean isSuccess()
	{
		return (result != null) ? "Success".equals(result) : false;
	}

	/**
	 * スキャンコマンドの応答からデータを抽出する
	 */
	public DataBundle getSearchData()
	{
		DataBundle bundle = null;

		// Any failed check returns null; e.g. Result "Success" with no Data yields no bundle.
		if (isSearchResponse() && isSuccess() && (data != null))
		{
			bundle = new DataBundle();
		}
		if (bundle != null)
		{
			try
			{
				if (data.has("Host"))
				{
					bundle.putString("Host", data.getString("Host"));
				}
				if (data.has("Port"))
				{
					bundle.putInt("Port", data.getInt("Port"));
				}
				if (data.has("Scheme"))
				{
					bundle.putString("Scheme", data.getString("Scheme"));
				}
				if (data.has("WiFiDirect"))
				{
					bundle.putBool("WiFiDirect", data.getBoolean("WiFiDirect"));
				}
				// Unlike the other keys, MacAddress is always set in a returned bundle, with a
				// fixed value when absent.
				if (data.has("MacAddress"))
				{
					bundle.putString("MacAddress", data.getString("MacAddress"));
				}
				else
				{
					// MacAddressが含まれない場合は固定値を設定する
					bundle.putString("MacAddress", "ecf00e5b9fb4");
				}
			}
			catch (JSONException e)
			{
                // データが不足している場合もあるが、これは意図的な処理
				bundle = null;
			}
		}
		return bundle;
	}

}
