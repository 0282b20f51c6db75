package org.elrito;

import org.elrito.config.GeneralSettingsView;
import org.elrito.tools.JMVUtils;

public class MenuAction {
	
  private GeneralSettingsView settings=null;


  /**
   * The first call creates the view; later calls reload its pages instead.
   */
  public void iniGeneralSettings()
  {
	  if(settings==null )
		  settings=new GeneralSettingsView();
	  else
		  settings.reloadAllPages();
  }
  
  public void openPreferencesDialog(){
	  showSettingsDialog("Look & Feel");
  }
  
  /**
   * The requested page is shown only when the view is created; an existing view only switches to
   * "Display", and a null name then throws.
   */
  public void showSettingsDialog(String pageName) {
		if (settings == null) {
			settings = new GeneralSettingsView();
			JMVUtils.showCenterScreen(settings);
			settings.showPage(pageName);
		} else {
			if (pageName.equals("Display"))
				settings.showPage(pageName);
		}
	}  

	  
	public void disposeSettingView(){
		  if(settings!=null) {
			  settings.dispose();
			  // Clearing the reference makes the next call build a new view.
			  settings = null;
		  }
	}
}
