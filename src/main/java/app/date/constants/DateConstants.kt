package app.date.constants

import l0.a.a.o.a
import l0.a.a.o.b
import org.joda.time.DateTime

object DateConstants {
    /**
     * Computed once, on first access to the object, and never updated afterwards.
     */
    val dateText: String
    val formatter: b = a.a("YYYY-MM-dd HH:mm:ss.SSS")

    init {
        // Midnight of 1 June 2020 in the default time zone, formatted with the pattern above
        val date = DateTime()
        val chronology = date.c()
        val june2020 = chronology.L().m(2020, 6, 1, date.c().v().c(date.o()))
        dateText = formatter.d(date.S(chronology.o().a(june2020, false, date.o())).T(0, 0, 0, 0))
    }
}
