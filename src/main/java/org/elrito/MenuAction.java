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
   * The first call creates the view; an existing view (iniGeneralSettings builds it hidden) is
   * shown again when hidden, and switches to the requested page.
   */
  public void showSettingsDialog(String pageName) {
		if (settings == null) {
			settings = new GeneralSettingsView();
			JMVUtils.showCenterScreen(settings);
			settings.showPage(pageName);
		} else {
			if (!settings.isVisible())
				JMVUtils.showCenterScreen(settings);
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
