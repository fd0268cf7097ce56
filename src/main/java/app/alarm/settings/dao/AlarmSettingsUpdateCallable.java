package app.alarm.settings.dao;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.AlarmSettings;

/**
 * The adapter's int is returned only once setTransactionSuccessful() has been reached. If the
 * update throws, endTransaction() still runs in finally.
 */
public class AlarmSettingsUpdateCallable implements Callable<Integer> {
  public final AlarmSettings settings;

  public final AlarmSettingsDaoImpl dao;

  public AlarmSettingsUpdateCallable(AlarmSettingsDaoImpl dao, AlarmSettings settings) {
    this.dao = dao;
    this.settings = settings;
  }

  @Override
  public Integer call() throws Exception {
    this.dao.__db.beginTransaction();
    try {
      final int _total = this.dao.__updateAdapterOfAlarmSettings.handle(settings);
      this.dao.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.dao.__db.endTransaction();
    }
  }
}
