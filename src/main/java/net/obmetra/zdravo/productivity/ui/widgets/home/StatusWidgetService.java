/*
 * Hands the home screen a StatusWidgetFactory for each remote adapter intent, which carries the
 * widget id the factory needs.
 */
package net.obmetra.zdravo.productivity.ui.widgets.home;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

@TargetApi(11)
public class StatusWidgetService extends RemoteViewsService {
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StatusWidgetFactory(this.getApplicationContext(), intent);  
	}
}
