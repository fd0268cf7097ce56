/*
 * Runs one insert-or-replace of an AlarmSettings through the DAO's insertion adapter inside a
 * database transaction.
 */
package app.alarm.settings.dao;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.AlarmSettings;

/** Inserts (or replaces) the given alarm settings inside a transaction. */
public class AlarmSettingsInsertCallable implements Callable<Void> {
  public final AlarmSettingsDaoImpl dao;
  public final AlarmSettings settings;

  public AlarmSettingsInsertCallable(AlarmSettingsDaoImpl alarmSettingsDaoImpl, AlarmSettings alarmSettings) {
      this.dao = alarmSettingsDaoImpl;
      this.settings = alarmSettings;
  }

    @Override
    public Void call() throws Exception {
        dao.__db.beginTransaction();
        try {
            dao.__insertionAdapterOfAlarmSettings.insert(settings);
            // Reached only when insert did not throw; otherwise endTransaction in finally rolls
            // the write back.
            dao.__db.setTransactionSuccessful();
            return null;
        } finally {
            dao.__db.endTransaction();
        }
    }
}
