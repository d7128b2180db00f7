package com.belnelio.k51.bean.http;

import java.io.Serializable;

/**提交建议返回**/
public class UploadSuggResponse extends HttpBaseResponse implements Serializable{
}
