/*
 * Overwrites every column of the row matching the settings' id through the DAO's update adapter,
 * inside a transaction ended in finally; the changed-row count is dropped and call() returns null.
 */
package app.alarm.settings.dao;

import java.util.concurrent.Callable;

import tr.gov.elbedor.namazvaktim.models.UserSettings;

public class UpdateUserSettingsCallable implements Callable<Void> {
  public final UserSettings settings;

  public final UserSettingsDaoImpl dao;

  public UpdateUserSettingsCallable(UserSettingsDaoImpl dao, UserSettings settings) {
    this.dao = dao;
    this.settings = settings;
  }

  @Override
  public Void call() throws Exception {
    this.dao.database.beginTransaction();
    try {
      this.dao.updateAdapter.handle(settings);
      this.dao.database.setTransactionSuccessful();
      return null;
    } finally {
      this.dao.database.endTransaction();
    }
  }
}
