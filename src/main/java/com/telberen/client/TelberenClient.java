/*
 * Sends signed HTTP requests to an API and reports results through per-thread error state. The
 * generic request(Object) maps a nested RequestData object to its enclosing request class by
 * reflection, runs the typed request and records an error code and description. The typed request
 * calls requestOnce and may retry once with the server's date, then parses the body on status 200.
 * requestOnce builds the request, creates an HttpGet or HttpPost with optional timeouts, has the
 * request sign itself with the stored credentials, and executes it with a new DefaultHttpClient.
 * Host and credentials come from setters that must be called first and are shared by all threads
 * using the instance.
 */
package com.telberen.client;

import com.telberen.utils.Utils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TelberenClient {
	
	private BaseLogger logger = TelberenClientEnvironment.getLogger();
	
	private String username = "";
	private String password = "";
	
	private String host;
	
	/**
	 * Thread-local, so concurrent callers on one instance each see the outcome of their own last
	 * request(Object) call.
	 */
	private ThreadLocal<Integer> errorCode = new ThreadLocal<Integer>();
	private ThreadLocal<String> errorDesc = new ThreadLocal<String>();
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setAuth(String username, String password) {
		this.username = username;
		// Stores the lowercase MD5 hex of the plain password; setAuthWithMd5 stores the given
		// digest as is, without lowercasing it.
		this.password = Utils.md5hex(password).toLowerCase();
	}
	
	public void setAuthWithMd5(String username, String md5Password) {
		this.username = username;
		this.password = md5Password;
	}
	
	public void setDomainAuth(String domain, String account, String key) {
		// For example, domain "d1" and account "acc" give username "d1/acc"; the key is used
		// unchanged as the password.
		this.username = domain + "/" + account;
		this.password = key;
	}
	public int getErrorCode() {
		Integer code = errorCode.get();
		// Returns 0 when no request has set a code on this thread yet.
		return code == null ? 0 : code;
	}
	
	public String getErrorDesc() {
		return errorDesc.get();
	}
	
	@SuppressWarnings({ "unchecked" })
	public <T> T request(Object reqData, int timeoutMillis) throws IOException {
		T result = null;
		// This -1 / "no answer" state is what remains when the typed request returns null or a
		// reflection step throws.
		this.errorCode.set(-1); // until an answer tells otherwise
		this.errorDesc.set("no answer");
		String clsname = reqData.getClass().getName();
		// For example, "com.x.GetInfo$RequestData" maps to API class "com.x.GetInfo", which needs
		// a public no-arg constructor and a public field "data" of a matching type.
		if(!clsname.endsWith("$RequestData"))
		{
			this.errorCode.set(-1);
			this.errorDesc.set("wrong input object");
			return result;
		}
		String apiname = clsname.substring(0, clsname.length() - "$RequestData".length());
		
		try {
			Class<?> cls = Class.forName(apiname);
			TelberenRequest req = (TelberenRequest) cls.newInstance();
			req.getClass().getField("data").set(req, reqData);
			TelberenResponse resp = request(req, timeoutMillis);
			if(resp!=null) {
				if(resp.getCode()==200) { 
					// HTTP 200 with API code 1000 or 0 counts as success; the response's public
					// "data" field is cast to the caller's T unchecked, so a wrong T fails only at
					// the caller's assignment.
					if(resp.getApiRetCode()==1000 || resp.getApiRetCode()==0) { 
						result = (T)resp.getClass().getField("data").get(resp);
						this.errorCode.set(0);
						this.errorDesc.set(null);
					}
					else
					{
						this.errorCode.set(resp.getApiRetCode());
						this.errorDesc.set(resp.getApiRetDesc());
					}
				}
				else
				{
					// A non-200 HTTP status becomes the error code itself, for example 404 with
					// its reason phrase.
					this.errorCode.set(resp.getCode());
					this.errorDesc.set(resp.getDesc());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@SuppressWarnings("unchecked")
	public <T extends TelberenResponse> T request(TelberenRequest req, int timeoutMillis) throws IOException {
		TelberenResponse resp = requestOnce(req, timeoutMillis, null);
		if(resp!=null) {
			if(resp.getCode()==412) {  // 412 Precondition Failed, 时间不对, 需要重新校正时间并签名后再发送一次
				// The retry happens only when the server sent a date header; otherwise the
				// original 412 response is returned.
				if(resp.getDateStr()!=null) {
					logger.w("Response 412, request again with date[" + resp.getDateStr() + "]"); 
					resp = requestOnce(req, timeoutMillis, resp.getDateStr());
				}
			} else if(resp!=null && resp.getCode()==401 && req.getUri().startsWith("/device")) {  // for DMS api
				String dateStr = resp.getDateStr();
				if(dateStr!=null) {
					logger.w("Dms response 401, request again with date[" + resp.getDateStr() + "]"); 
					resp = requestOnce(req, timeoutMillis, dateStr);
				}
			}
		
			if(resp==null) {  // the retry could not be built or signed
				return null;
			}
			logger.i("Response: " + resp.getCode() + " " + resp.getDesc());
			
			// parse resp-body when status-OK
			if(resp.getCode()==200) {
				// Only status 200 bodies are parsed; other statuses come back with an empty body.
				resp.parse();
			}
		}
		// Null when the first attempt could not be built or signed.
		return (T)resp;
	}

	private TelberenResponse requestOnce(TelberenRequest req, int timeoutMillis, String dateStr) throws IOException {
		// Runs on every attempt, so a retry rebuilds the same request object before sending it
		// again.
		if(!req.build()) {
			logger.e("request build fail.");
			return null;
		}
		logger.i("Request : " + req.getUri());
		
		// url+parameter  OR  url+body
		String url = "http://" + this.host + req.getUri();
		HttpRequestBase httpRequest = null;
		switch(req.getMethod()) {
		case GET:
			httpRequest = new HttpGet(url);
			break;
		case POST:
			httpRequest= new HttpPost(url);
			// 如果传递参数个数比较多的话可以对传递的参数进行封装
	        try {
	        	HttpPost httpPost = (HttpPost)httpRequest;
				// A failure here is only printed, and the POST is still sent without whatever step
				// failed.
				httpPost.setEntity(new StringEntity(req.getBody(), "utf-8"));
				httpPost.setHeader("Content-Type", req.getContentType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			// default: http-get
			httpRequest = new HttpGet(url);
			break;
		}
		HttpParams httpParam = null;
		// Zero or a negative value leaves the client's default timeouts in place.
		if (timeoutMillis > 0) {
			httpParam = new BasicHttpParams();    
			HttpConnectionParams.setSoTimeout(httpParam, timeoutMillis);//设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParam, timeoutMillis);
			httpRequest.setParams(httpParam);
		}
		
		// add http-Date && http-Authorization header
		if(!req.sign(httpRequest, this.username, this.password, dateStr)) {
			logger.e("request sign fail.");
			return null;
		}
		
		logger.d("full request: " + httpRequest.toString());
		
		//HttpClient 对象
		HttpClient httpclient = new DefaultHttpClient();
		
		// build http-response
		TelberenResponse resp = null;
		
		//获取返回的数据
		try {
			//通过HttpClient 的execute 方法获取 HttpResponse 对象
			HttpResponse httpResp = httpclient.execute(httpRequest);
			
			//判断返回的状态码
			StatusLine status = httpResp.getStatusLine();
			
			String responseBody = "";
			// The body is read only for status 200; any other status keeps the empty string.
			if (status.getStatusCode() == HttpStatus.SC_OK) {
				//如果 返回值正常 就获取返回的内容
				HttpEntity entity = httpResp.getEntity();
				if (entity != null) {
					responseBody = EntityUtils.toString(entity, "UTF-8");
				}
			}
			
			logger.d("full response: " + httpResp.toString());
			
			resp = req.createResponse();
			resp.setCode(status.getStatusCode());
			resp.setDesc(status.getReasonPhrase());
			resp.setBody(responseBody);
			
			// The response object chooses which header holds the server date; only the first
			// matching header is used.
			Header[] headers = httpResp.getHeaders(resp.getDateHeader());
			if(headers.length>0) {
				resp.setDateStr(headers[0].getValue());
			}
		} catch (ParseException e) {
			e.printStackTrace();
			logger.e("request execute fail.");
		}
		return resp;
	}
}
