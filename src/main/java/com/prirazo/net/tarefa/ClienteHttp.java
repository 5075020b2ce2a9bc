package com.prirazo.net.tarefa;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.prirazo.util.GsonCustomBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one OkHttpClient for a single URL plus form parameters. After a failed call it returns no
 * Response and leaves a status-like code in codResposta.
 */
public class ClienteHttp {
	public final static String GET = "GET";
	public final static String POST = "POST";
	public final static String PUT = "PUT";
	public final static String PATCH = "PATCH";
	public final static String DELETE = "DELETE";
	
	public final static int HTTP_OK = 200;
	public final static int HTTP_CREATED = 201;
	public final static int HTTP_NO_CONTENT = 204;
	public final static int HTTP_BAD_REQUEST = 400;
	public final static int HTTP_UNAUTHORIZED = 401;
	public final static int HTTP_PAYMENT_REQUIRED = 402;
	public final static int HTTP_FORBIDDEN = 403;
	public static final int HTTP_REQUEST_TIMEOUT = 408;
	public final static int HTTP_INTERNAL_SERVER_ERROR = 500;
	public final static int HTTP_SERVICE_UNAVAILABLE = 503;


	// Atributos
	private OkHttpClient client;
    private Map<String, String> parametros;
    private String url;
    private File file;
    private int codResposta;
    private CookieManager cookieManager;
    
    // Metodos Construtores
    public ClienteHttp(String url, Map<String, String> cabecalhos, Map<String, String> parametros) {
		super();
		
		this.url = url;
		this.parametros = parametros;
		client = criarOkHttpClient();
		// Connect and read timeouts are five minutes each.
		client.setConnectTimeout(5, TimeUnit.MINUTES);
		client.setReadTimeout(5, TimeUnit.MINUTES);
		codResposta = 0;

		// Parameters already in the map go into the query string now. Ones added later with
		// adicionarParametro reach the URL only if setUrl is called afterwards. The map must not
		// be null.
		adicionarParametrosUrl();
		CookieManager cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		client.setCookieHandler(cookieManager);
	}
    
    // Cliente com a verificacao padrao de certificados e de hostname
    private static OkHttpClient criarOkHttpClient() {
		return new OkHttpClient();
	}
   
    // Metodos
    public void setUrl(String url) {
		this.url = url;
		adicionarParametrosUrl();
	}
    
    public Map<String, String> getParametros() {
		return parametros;
	}

	public void setParametros(Map<String, String> parametros) {
		this.parametros = parametros;
	}
	
	public void adicionarParametrosUrl() {
		Set set;
		
		if(parametros.size() > 0) {
    		url = String.format("%s?", url);
			set = parametros.entrySet();
			for(Object obj: set) {
				Map.Entry<String, String> parametro = (Map.Entry<String, String>) obj;
				url = String.format("%s%s=%s&", url, parametro.getKey().toString(), parametro.getValue().toString());
			}
			
			// Drops the trailing '&' left by the loop.
			url = url.substring(0, url.length() - 1);
		}
	}
    
    /**
     * Only formato "POST" (case ignored) sends a body; any other value sends a plain GET. Returns
     * null on failure and sets codResposta.
     */
    public Response enviaRequisicao(String formato, String json) {    	
    	Request request;
    	Response response;
    	
        FormEncodingBuilder valoresEnviar = new FormEncodingBuilder();
    	Set set;
    	
    	if(parametros.size() > 0) {
			set = parametros.entrySet();
			for(Object obj: set) {
				Map.Entry<String, String> parametro = (Map.Entry<String, String>)obj;
				valoresEnviar.add(parametro.getKey().toString(), parametro.getValue().toString());
			}
		}

    	RequestBody body;
    	
    	// An empty json sends the parameters form-encoded. Otherwise the json is wrapped as
    	// {"json": ...} and the parameters go only in the URL. json must not be null.
    	if(json.equalsIgnoreCase(""))
    		body = valoresEnviar.build();
    	else {
    		body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.format("{\"json\": %s}", json));
    	}
    	
    	if(formato.equalsIgnoreCase(POST)) {
    		request = new Request
                    .Builder()
                    .url(url)
                    .post(body)
                    .build();
    	}
    	else
    		request = new Request.Builder().url(url).build();

        try {
			response = client.newCall(request).execute();
		} catch(ConnectException e) {
			e.printStackTrace();
			setCodResposta(HTTP_SERVICE_UNAVAILABLE);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			setCodResposta(HTTP_UNAUTHORIZED);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			setCodResposta(HTTP_REQUEST_TIMEOUT);
			return null;
		}

        return response;
    }
    
    public void adicionarParametro(String key, Object valor) {
    	// Null keys or values are ignored, and values are stored through toString.
    	if(key != null && valor != null)
    		parametros.put(key, valor.toString());
    }
    
    /**
     * Returns null when the body cannot be read or parsed into classeJson.
     */
    public Object loadJson(Response response, Class<?> classeJson) {
		Reader reader;
		InputStream is = null;
		Gson gson = GsonCustomBuilder.create();
		Object classe = null;
    	
    	try {
			is = response.body().byteStream();
			reader = new BufferedReader(new InputStreamReader(is));
			classe = gson.fromJson(reader, classeJson);
	        try {
	        	reader.close();
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
    	
    	return classe;
	}
    
    /**
     * Returns null if the body cannot be opened. The caller closes the stream.
     */
    public InputStream loadStream(Response response) {
		InputStream inputStream = null;
		try {
			inputStream = response.body().byteStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inputStream;
	}
    
    // Metodos Get e Set
	public int getCodResposta() {return codResposta;}
	public void setCodResposta(int codResposta) {this.codResposta = codResposta;}
	public File getFile() {return file;}
	public void setFile(File file) {this.file = file;}
}
