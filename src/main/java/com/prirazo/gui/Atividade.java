package com.prirazo.gui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.widget.EditText;

import com.prirazo.util.Conversor;

/**
 * DESCRICAO: Buff(classe pai) das atividades deste sistema
 *
 */
public class Atividade extends Activity{
	
	public Atividade(){}
	
	/**
	 * 
	 * @param id - id(do Layxout xml) da visao a ser buscado
	 * @return visao(View)
	 */
	public View findView(int id){
		return findViewById(id);
	}
	
	/**
	 * Define o listener do evento onFocusChange do campo de texto(EditText) referenciado pelo id passado por parametro
	 * @param id - do EditText cfme esta mapeado no layout xml
	 */
	public void setOnFocusChange(final int id,View.OnFocusChangeListener onFocusChangeListener){
		((EditText)findView(id)).setOnFocusChangeListener(onFocusChangeListener);
	}
	
	/**
	 * The id must name an EditText in the current layout, or the cast fails. Clearing the key
	 * listener stops keyboard input, but code can still set the text.
	 */
	public void setNaoEditavelCampoTexto(int id){
		EditText editText = (EditText)findView(id);
		editText.setKeyListener(null);
	}
	
	public void setDoubleToStringCampoTexto(int id,double num){
		EditText editText = (EditText)findView(id);
		editText.setText(Conversor.converteDoubleParaString(num));
	}
	
	public void setDoubleToStringIntegerCampoTexto(int id,double num){
		EditText editText = (EditText)findView(id);
		editText.setText(Conversor.converteDoubleParaStringInteger(num));
	}
	
	/**
	 * 
	 * @return Retorna o nome da versão do sistema instalado no aparelho
	 */
	public String getNomeVersaoSistema(){
    	// Falls back to "Não definida" when the package lookup fails or versionName is null, so
    	// callers never get null.
    	PackageInfo pinfo = null;
    	try {
    		pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	if(pinfo != null && pinfo.versionName != null){		
    		return pinfo.versionName;
    	}else
    		return "Não definida";
    }
	
	/**
	 * Retorna versão do android
	 */
	public String getVersaoAndroid(){
		String versaoAndroid;
		
		// If reading the release string throws, the result is also "Não definida".
		try {
			versaoAndroid = String.valueOf(Build.VERSION.RELEASE);			
		} catch (Exception e) {
			versaoAndroid = "Não definida";
			e.printStackTrace();
		}
				
		return versaoAndroid;
	}
	
	/**
	 * Size of the default display in pixels, returned as a new Point.
	 */
	public static Point getTamanhoTela(Activity a){
		Display display = a.getWindowManager().getDefaultDisplay();
		Point size = new Point();		
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return new Point(width,height);
	}
	
	
}
