/*
 * Looks up one MatchSubject row whose fbid column equals the given value, returning null when no
 * row matches.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.MatchSubject;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;

public class MatchSubjectQueryHandler {

  @Nullable
  public static MatchSubject getMatchSubject(@NonNull String fbid) {
    // Only the fbid equality condition is applied, so if several rows share an fbid, querySingle
    // returns just one of them.
    ConditionQueryBuilder<MatchSubject> matchSubjectDataHandler = new ConditionQueryBuilder<>(MatchSubject.class, Condition.column("fbid").eq(fbid));
    return new Select()
            .from(MatchSubject.class)
            .where(matchSubjectDataHandler)
            .querySingle();
  }
}
