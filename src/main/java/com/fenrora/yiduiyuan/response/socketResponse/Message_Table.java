/*
 * Maps the Message model onto a SQLite table called Message for the DBFlow ORM. Static Property
 * objects name each column for typed queries. Fixed SQL strings define the table and its insert,
 * update and delete statements. The bind methods copy model fields into statement parameters in
 * the same column order that those strings list, and loadFromCursor fills a Message back from a
 * query row. The id column is an autoincrement primary key, so one insert form leaves it out and
 * lets SQLite assign it. Parameter positions are hard-coded numbers, so adding, removing or
 * reordering a column means changing the properties, every SQL string, every bind method and
 * loadFromCursor together.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Adapter built from the database definition it is given. It keeps no per-instance state of its
 * own beyond that; the column properties and ALL_COLUMN_PROPERTIES are static and shared by every
 * instance.
 */
public final class Message_Table extends ModelAdapter<Message> {
  /**
   * Primary Key.
   */
  public static final Property<Integer> id = new Property<>(Message.class, "id");

  public static final Property<Integer> msgType = new Property<>(Message.class, "msgType");

  public static final Property<String> uid = new Property<>(Message.class, "uid");

  public static final Property<String> otherId = new Property<>(Message.class, "otherId");

  public static final Property<String> sendId = new Property<>(Message.class, "sendId");

  public static final Property<String> nickName = new Property<>(Message.class, "nickName");

  public static final Property<String> otherNickName = new Property<>(Message.class, "otherNickName");

  public static final Property<String> avatar = new Property<>(Message.class, "avatar");

  public static final Property<String> otherAvatar = new Property<>(Message.class, "otherAvatar");

  public static final Property<Integer> gender = new Property<>(Message.class, "gender");

  public static final Property<Integer> age = new Property<>(Message.class, "age");

  /**
   * Long value stored in an INTEGER column and read back with getLongOrDefault.
   */
  public static final Property<Long> time = new Property<>(Message.class, "time");

  public static final Property<String> content = new Property<>(Message.class, "content");

  public static final Property<String> lookerId = new Property<>(Message.class, "lookerId");

  public static final Property<String> location = new Property<>(Message.class, "location");

  public static final Property<String> gid = new Property<>(Message.class, "gid");

  public static final Property<String> applyId = new Property<>(Message.class, "applyId");

  public static final Property<Integer> giftId = new Property<>(Message.class, "giftId");

  /**
   * Kept as a String and stored in a TEXT column, not as a number, as is costAmount.
   */
  public static final Property<String> giftAmount = new Property<>(Message.class, "giftAmount");

  public static final Property<String> currencyType = new Property<>(Message.class, "currencyType");

  public static final Property<String> costAmount = new Property<>(Message.class, "costAmount");

  public static final Property<String> matchmaker = new Property<>(Message.class, "matchmaker");

  /**
   * Boolean field that the table stores as INTEGER 1 or 0.
   */
  public static final Property<Boolean> timeShow = new Property<>(Message.class, "timeShow");

  public static final Property<String> headType = new Property<>(Message.class, "headType");

  public static final Property<String> vipType = new Property<>(Message.class, "vipType");

  public static final Property<Long> vipEndTime = new Property<>(Message.class, "vipEndTime");

  /**
   * ext1 to ext9 are nine plain TEXT columns that are handled exactly like the other string
   * fields.
   */
  public static final Property<String> ext1 = new Property<>(Message.class, "ext1");

  public static final Property<String> ext2 = new Property<>(Message.class, "ext2");

  public static final Property<String> ext3 = new Property<>(Message.class, "ext3");

  public static final Property<String> ext4 = new Property<>(Message.class, "ext4");

  public static final Property<String> ext5 = new Property<>(Message.class, "ext5");

  public static final Property<String> ext6 = new Property<>(Message.class, "ext6");

  public static final Property<String> ext7 = new Property<>(Message.class, "ext7");

  public static final Property<String> ext8 = new Property<>(Message.class, "ext8");

  public static final Property<String> ext9 = new Property<>(Message.class, "ext9");

  /**
   * Holds 35 entries, id first and then the rest in the same order as the creation query;
   * getAllColumnProperties returns this same array rather than a copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,msgType,uid,otherId,sendId,nickName,otherNickName,avatar,otherAvatar,gender,age,time,content,lookerId,location,gid,applyId,giftId,giftAmount,currencyType,costAmount,matchmaker,timeShow, headType,vipType,vipEndTime,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9};

  public Message_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Message> getModelClass() {
    return Message.class;
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so that both "age" and "`age`" become "`age`"
    // and return the age property; matching is case-sensitive, so "Age" falls through to the
    // default branch.
    final String quoteField = QueryBuilder.quoteIfNeeded(name);
    switch (quoteField) {
      case "`id`": {
        return id;
      }
      case "`msgType`": {
        return msgType;
      }
      case "`uid`": {
        return uid;
      }
      case "`otherId`": {
        return otherId;
      }
      case "`sendId`": {
        return sendId;
      }
      case "`nickName`": {
        return nickName;
      }
      case "`otherNickName`": {
        return otherNickName;
      }
      case "`avatar`": {
        return avatar;
      }
      case "`otherAvatar`": {
        return otherAvatar;
      }
      case "`gender`": {
        return gender;
      }
      case "`age`": {
        return age;
      }
      case "`time`": {
        return time;
      }
      case "`content`": {
        return content;
      }
      case "`lookerId`": {
        return lookerId;
      }
      case "`location`": {
        return location;
      }
      case "`gid`": {
        return gid;
      }
      case "`applyId`": {
        return applyId;
      }
      case "`giftId`": {
        return giftId;
      }
      case "`giftAmount`": {
        return giftAmount;
      }
      case "`currencyType`": {
        return currencyType;
      }
      case "`costAmount`": {
        return costAmount;
      }
      case "`matchmaker`": {
        return matchmaker;
      }
      case "`timeShow`": {
        return timeShow;
      }
      case "`headType`": {
        return headType;
      }
      case "`vipType`": {
        return vipType;
      }
      case "`vipEndTime`": {
        return vipEndTime;
      }
      case "`ext1`": {
        return ext1;
      }
      case "`ext2`": {
        return ext2;
      }
      case "`ext3`": {
        return ext3;
      }
      case "`ext4`": {
        return ext4;
      }
      case "`ext5`": {
        return ext5;
      }
      case "`ext6`": {
        return ext6;
      }
      case "`ext7`": {
        return ext7;
      }
      case "`ext8`": {
        return ext8;
      }
      case "`ext9`": {
        return ext9;
      }
      // An unknown column name throws an exception instead of returning null, so callers never
      // receive a missing property.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(Message model, Number id) {
    // The key reported by the database arrives as a Number and is narrowed with intValue to fit
    // the int id field.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(Message model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Returns the bare column name, without the backticks that getTableName and the SQL strings
    // use.
    return "id";
  }

  @Override
  public final ModelSaver<Message> createSingleModelSaver() {
    // The autoincrement saver chooses between the insert without id and the compiled insert that
    // includes it, then stores the row id SQLite reports back into the model through
    // updateAutoIncrement.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final String getTableName() {
    return "`Message`";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Lists 34 columns and 34 placeholders and leaves out id so that SQLite assigns it;
    // bindToInsertStatement with start 0 fills indexes 1 to 34 in this order.
    return "INSERT INTO `Message`(`msgType`,`uid`,`otherId`,`sendId`,`nickName`,`otherNickName`,`avatar`,`otherAvatar`,`gender`,`age`,`time`,`content`,`lookerId`,`location`,`gid`,`applyId`,`giftId`,`giftAmount`,`currencyType`,`costAmount`,`matchmaker`,`timeShow`,`headType`,`vipType`,`vipEndTime`,`ext1`,`ext2`,`ext3`,`ext4`,`ext5`,`ext6`,`ext7`,`ext8`,`ext9`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same as the insert query but with id first, giving 35 placeholders; bindToStatement binds id
    // at 1 and shifts every other column up by one.
    return "INSERT INTO `Message`(`id`,`msgType`,`uid`,`otherId`,`sendId`,`nickName`,`otherNickName`,`avatar`,`otherAvatar`,`gender`,`age`,`time`,`content`,`lookerId`,`location`,`gid`,`applyId`,`giftId`,`giftAmount`,`currencyType`,`costAmount`,`matchmaker`,`timeShow`,`headType`,`vipType`,`vipEndTime`,`ext1`,`ext2`,`ext3`,`ext4`,`ext5`,`ext6`,`ext7`,`ext8`,`ext9`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Has 35 SET placeholders plus the WHERE placeholder as the 36th; bindToUpdateStatement binds
    // model.id at both 1 and 36, so the key is rewritten to its own value.
    return "UPDATE `Message` SET `id`=?,`msgType`=?,`uid`=?,`otherId`=?,`sendId`=?,`nickName`=?,`otherNickName`=?,`avatar`=?,`otherAvatar`=?,`gender`=?,`age`=?,`time`=?,`content`=?,`lookerId`=?,`location`=?,`gid`=?,`applyId`=?,`giftId`=?,`giftAmount`=?,`currencyType`=?,`costAmount`=?,`matchmaker`=?,`timeShow`=?,`headType`=?,`vipType`=?,`vipEndTime`=?,`ext1`=?,`ext2`=?,`ext3`=?,`ext4`=?,`ext5`=?,`ext6`=?,`ext7`=?,`ext8`=?,`ext9`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Message` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table untouched, so a column added here reaches older
    // databases only through a migration such as UpDataBase; booleans and longs are declared
    // INTEGER.
    return "CREATE TABLE IF NOT EXISTS `Message`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `msgType` INTEGER, `uid` TEXT, `otherId` TEXT, `sendId` TEXT, `nickName` TEXT, `otherNickName` TEXT, `avatar` TEXT, `otherAvatar` TEXT, `gender` INTEGER, `age` INTEGER, `time` INTEGER, `content` TEXT, `lookerId` TEXT, `location` TEXT, `gid` TEXT, `applyId` TEXT, `giftId` INTEGER, `giftAmount` TEXT, `currencyType` TEXT, `costAmount` TEXT, `matchmaker` TEXT, `timeShow` INTEGER, `headType` TEXT, `vipType` TEXT, `vipEndTime` INTEGER, `ext1` TEXT, `ext2` TEXT, `ext3` TEXT, `ext4` TEXT, `ext5` TEXT, `ext6` TEXT, `ext7` TEXT, `ext8` TEXT, `ext9` TEXT)";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Message model,
      int start) {
    // Primitive int fields are widened and bound with bindLong, so they can never bind as NULL.
    statement.bindLong(start + 1, model.msgType);
    // bindStringOrNull binds SQL NULL when the field is null and binds the text otherwise.
    statement.bindStringOrNull(start + 2, model.uid);
    statement.bindStringOrNull(start + 3, model.otherId);
    statement.bindStringOrNull(start + 4, model.sendId);
    statement.bindStringOrNull(start + 5, model.nickName);
    statement.bindStringOrNull(start + 6, model.otherNickName);
    statement.bindStringOrNull(start + 7, model.avatar);
    statement.bindStringOrNull(start + 8, model.otherAvatar);
    statement.bindLong(start + 9, model.gender);
    statement.bindLong(start + 10, model.age);
    statement.bindLong(start + 11, model.time);
    statement.bindStringOrNull(start + 12, model.content);
    statement.bindStringOrNull(start + 13, model.lookerId);
    statement.bindStringOrNull(start + 14, model.location);
    statement.bindStringOrNull(start + 15, model.gid);
    statement.bindStringOrNull(start + 16, model.applyId);
    statement.bindLong(start + 17, model.giftId);
    statement.bindStringOrNull(start + 18, model.giftAmount);
    statement.bindStringOrNull(start + 19, model.currencyType);
    statement.bindStringOrNull(start + 20, model.costAmount);
    statement.bindStringOrNull(start + 21, model.matchmaker);
    // true is stored as 1 and false as 0, which loadFromCursor reads back through getBoolean.
    statement.bindLong(start + 22, model.timeShow?1:0);
    statement.bindStringOrNull(start + 23, model.headType);
    statement.bindStringOrNull(start + 24, model.vipType);
    statement.bindLong(start + 25, model.vipEndTime);
    statement.bindStringOrNull(start + 26, model.ext1);
    statement.bindStringOrNull(start + 27, model.ext2);
    statement.bindStringOrNull(start + 28, model.ext3);
    statement.bindStringOrNull(start + 29, model.ext4);
    statement.bindStringOrNull(start + 30, model.ext5);
    statement.bindStringOrNull(start + 31, model.ext6);
    statement.bindStringOrNull(start + 32, model.ext7);
    statement.bindStringOrNull(start + 33, model.ext8);
    statement.bindStringOrNull(start + 34, model.ext9);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Message model) {
    values.put("`msgType`", model.msgType);
    values.put("`uid`", model.uid);
    values.put("`otherId`", model.otherId);
    values.put("`sendId`", model.sendId);
    values.put("`nickName`", model.nickName);
    values.put("`otherNickName`", model.otherNickName);
    values.put("`avatar`", model.avatar);
    values.put("`otherAvatar`", model.otherAvatar);
    values.put("`gender`", model.gender);
    values.put("`age`", model.age);
    values.put("`time`", model.time);
    values.put("`content`", model.content);
    values.put("`lookerId`", model.lookerId);
    values.put("`location`", model.location);
    values.put("`gid`", model.gid);
    values.put("`applyId`", model.applyId);
    values.put("`giftId`", model.giftId);
    values.put("`giftAmount`", model.giftAmount);
    values.put("`currencyType`", model.currencyType);
    values.put("`costAmount`", model.costAmount);
    values.put("`matchmaker`", model.matchmaker);
    // Stored as 1 or 0 so that the value matches the INTEGER column and the statement binding.
    values.put("`timeShow`", model.timeShow?1:0);
    values.put("`headType`", model.headType);
    values.put("`vipType`", model.vipType);
    values.put("`vipEndTime`", model.vipEndTime);
    values.put("`ext1`", model.ext1);
    values.put("`ext2`", model.ext2);
    values.put("`ext3`", model.ext3);
    values.put("`ext4`", model.ext4);
    values.put("`ext5`", model.ext5);
    values.put("`ext6`", model.ext6);
    values.put("`ext7`", model.ext7);
    values.put("`ext8`", model.ext8);
    values.put("`ext9`", model.ext9);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Message model) {
    // Binding id at 1 before delegating with start 1 makes the parameters line up with
    // getCompiledStatementQuery, whose id column comes first.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToContentValues(ContentValues values, Message model) {
    // Adds id first and then delegates, giving the full 35 columns for the ContentValues form.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Message model) {
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.msgType);
    statement.bindStringOrNull(3, model.uid);
    statement.bindStringOrNull(4, model.otherId);
    statement.bindStringOrNull(5, model.sendId);
    statement.bindStringOrNull(6, model.nickName);
    statement.bindStringOrNull(7, model.otherNickName);
    statement.bindStringOrNull(8, model.avatar);
    statement.bindStringOrNull(9, model.otherAvatar);
    statement.bindLong(10, model.gender);
    statement.bindLong(11, model.age);
    statement.bindLong(12, model.time);
    statement.bindStringOrNull(13, model.content);
    statement.bindStringOrNull(14, model.lookerId);
    statement.bindStringOrNull(15, model.location);
    statement.bindStringOrNull(16, model.gid);
    statement.bindStringOrNull(17, model.applyId);
    statement.bindLong(18, model.giftId);
    statement.bindStringOrNull(19, model.giftAmount);
    statement.bindStringOrNull(20, model.currencyType);
    statement.bindStringOrNull(21, model.costAmount);
    statement.bindStringOrNull(22, model.matchmaker);
    // The long literals 1L and 0L give the same stored values as the insert binding's 1 and 0.
    statement.bindLong(23, model.timeShow?1L:0L);
    statement.bindStringOrNull(24, model.headType);
    statement.bindStringOrNull(25, model.vipType);
    statement.bindLong(26, model.vipEndTime);
    statement.bindStringOrNull(27, model.ext1);
    statement.bindStringOrNull(28, model.ext2);
    statement.bindStringOrNull(29, model.ext3);
    statement.bindStringOrNull(30, model.ext4);
    statement.bindStringOrNull(31, model.ext5);
    statement.bindStringOrNull(32, model.ext6);
    statement.bindStringOrNull(33, model.ext7);
    statement.bindStringOrNull(34, model.ext8);
    statement.bindStringOrNull(35, model.ext9);
    // The WHERE parameter limits the update to the row whose key equals model.id; if no such row
    // exists, nothing changes.
    statement.bindLong(36, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Message model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final boolean exists(Message model, DatabaseWrapper wrapper) {
    // An id of 0 or less counts as never saved and returns false without touching the database.
    // Otherwise it counts the rows that match the primary-key clause, so id 7 returns true only if
    // row 7 is present.
    return model.id > 0 && SQLite.selectCountOf()
    .from(Message.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Message model) {
    // A single equality on id is the whole primary condition, because id is the only key column.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Message model) {
    // Uses FlowCursor defaults: a column that is missing or NULL reads as 0 for numbers and null
    // for strings, so a partial projection still loads without throwing.
    model.id = cursor.getIntOrDefault("id");
    model.msgType = cursor.getIntOrDefault("msgType");
    model.uid = cursor.getStringOrDefault("uid");
    model.otherId = cursor.getStringOrDefault("otherId");
    model.sendId = cursor.getStringOrDefault("sendId");
    model.nickName = cursor.getStringOrDefault("nickName");
    model.otherNickName = cursor.getStringOrDefault("otherNickName");
    model.avatar = cursor.getStringOrDefault("avatar");
    model.otherAvatar = cursor.getStringOrDefault("otherAvatar");
    model.gender = cursor.getIntOrDefault("gender");
    model.age = cursor.getIntOrDefault("age");
    model.time = cursor.getLongOrDefault("time");
    model.content = cursor.getStringOrDefault("content");
    model.lookerId = cursor.getStringOrDefault("lookerId");
    model.location = cursor.getStringOrDefault("location");
    model.gid = cursor.getStringOrDefault("gid");
    model.applyId = cursor.getStringOrDefault("applyId");
    model.giftId = cursor.getIntOrDefault("giftId");
    model.giftAmount = cursor.getStringOrDefault("giftAmount");
    model.currencyType = cursor.getStringOrDefault("currencyType");
    model.costAmount = cursor.getStringOrDefault("costAmount");
    model.matchmaker = cursor.getStringOrDefault("matchmaker");
    // timeShow is read by index with an explicit check; a missing or NULL column leaves it false
    // instead of throwing.
    int index_timeShow = cursor.getColumnIndex("timeShow");
    if(index_timeShow != -1 && !cursor.isNull(index_timeShow)) {
      model.timeShow = cursor.getBoolean(index_timeShow);
    } else {
      model.timeShow = false;
    }
    model.headType = cursor.getStringOrDefault("headType");
    model.vipType = cursor.getStringOrDefault("vipType");
    model.vipEndTime = cursor.getLongOrDefault("vipEndTime");
    model.ext1 = cursor.getStringOrDefault("ext1");
    model.ext2 = cursor.getStringOrDefault("ext2");
    model.ext3 = cursor.getStringOrDefault("ext3");
    model.ext4 = cursor.getStringOrDefault("ext4");
    model.ext5 = cursor.getStringOrDefault("ext5");
    model.ext6 = cursor.getStringOrDefault("ext6");
    model.ext7 = cursor.getStringOrDefault("ext7");
    model.ext8 = cursor.getStringOrDefault("ext8");
    model.ext9 = cursor.getStringOrDefault("ext9");
  }

  @Override
  public final Message newInstance() {
    // Returns an empty Message; loadFromCursor assigns every column field, so none of the
    // constructor's values survive a load.
    return new Message();
  }
}
