package com.zalneno.magicbox.http;

/**
 * The app layer's name for the comment module's HTTP client: the same static
 * {@code httpGet}/{@code httpPost(String, List<NameValuePair>)}, sending the headers that
 * {@link com.zalneno.magicbox.base.LZX_Constant#init_Header} puts in
 * {@link com.zalneno.comment.VariableData#mCommonParams}.
 */
public class HttpConnection extends com.zalneno.comment.HttpConnection {
}
