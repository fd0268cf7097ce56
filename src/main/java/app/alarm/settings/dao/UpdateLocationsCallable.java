package app.alarm.settings.dao;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The whole list goes through handleMultiple() inside one beginTransaction() and endTransaction()
 * bracket, and its count is returned only after setTransactionSuccessful() is reached.
 */
public class UpdateLocationsCallable implements Callable<Integer> {
  public final List list;

  public final LocationDaoImpl dao;

  public UpdateLocationsCallable(LocationDaoImpl dao, List list) {
    this.dao = dao;
    this.list = list;
  }

  @Override
  public Integer call() throws Exception {
    this.dao.database.beginTransaction();
    try {
      final int _total = this.dao.updateAdapter.handleMultiple(list);
      this.dao.database.setTransactionSuccessful();
      return _total;
    } finally {
      this.dao.database.endTransaction();
    }
  }
}
