package app.alarm.settings.dao;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.UserSettings;

/**
 * The insert replaces any row with the same id. endTransaction() runs in finally even when the
 * insert throws.
 */
public class InsertUserSettingsCallable implements Callable<Void> {
  public final UserSettings settings;

  public final UserSettingsDaoImpl dao;

  public InsertUserSettingsCallable(UserSettingsDaoImpl dao, UserSettings settings) {
    this.dao = dao;
    this.settings = settings;
  }

  @Override
  public Void call() throws Exception {
    this.dao.database.beginTransaction();
    try {
      this.dao.insertionAdapter.insert(settings);
      this.dao.database.setTransactionSuccessful();
      return null;
    } finally {
      this.dao.database.endTransaction();
    }
  }
}
