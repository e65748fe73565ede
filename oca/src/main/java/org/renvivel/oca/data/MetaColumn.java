/*
 * Holds one row of obs_columns, as toString labels it, with six columns: tname, name, type,
 * length, format and keyword. Each column keeps a value plus modified and initialized flags, and a
 * setter raises both only when the value really changes, so isModified tells whether anything
 * changed since resetIsModified, which also snapshots the values into storedValues and
 * storedKnown. copy takes all six values from another instance through the same setters.
 */
package org.renvivel.oca.data;

public class MetaColumn
{
  /**
   * Each column below follows the same pattern: a value, a modified flag cleared by
   * resetIsModified, and an initialized flag that nothing in this class clears.
   */
  private String tname;
  private boolean tname_is_modified = false;
  private boolean tname_is_initialized = false;
  private String name;
  private boolean name_is_modified = false;
  private boolean name_is_initialized = false;
  private String type;
  private boolean type_is_modified = false;
  private boolean type_is_initialized = false;
  private Integer length;
  private boolean length_is_modified = false;
  private boolean length_is_initialized = false;
  private String format;
  private boolean format_is_modified = false;
  private boolean format_is_initialized = false;
  private String keyword;
  private boolean keyword_is_modified = false;
  private boolean keyword_is_initialized = false;
  private boolean _isNew = true;
  /**
   * The values of the columns at the last resetIsModified, when the bean was read or written, and
   * whether each was known then: an update finds its row by them.
   */
  Object[] storedValues;
  /**
   * Parallel to storedValues by index; both stay null until resetIsModified first runs.
   */
  boolean[] storedKnown;

  /**
   * Package-private. Only code in org.renvivel.oca.data can create instances.
   */
  MetaColumn() {
  }



  public String getTname()
  {
    return this.tname;
  }

  public void setTname(String tname)
  {
    // A non-null value equal by compareTo is skipped, as is null when tname is already null and
    // initialized; otherwise the value is stored and both flags raised. A fresh bean given null
    // thus becomes initialized, distinguishing an explicit null from an unset column.
    if (((tname == null) || (this.tname == null) || (tname.compareTo(this.tname) != 0)) && ((tname != null) || (this.tname != null) || (!this.tname_is_initialized))) {
      this.tname = tname;
      this.tname_is_modified = true;
      this.tname_is_initialized = true;
    }
  }

  public boolean isTnameModified()
  {
    return this.tname_is_modified;
  }

  public boolean isTnameInitialized()
  {
    return this.tname_is_initialized;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    if (((name == null) || (this.name == null) || (name.compareTo(this.name) != 0)) && ((name != null) || (this.name != null) || (!this.name_is_initialized))) {
      this.name = name;
      this.name_is_modified = true;
      this.name_is_initialized = true;
    }
  }

  public boolean isNameModified()
  {
    return this.name_is_modified;
  }

  public boolean isNameInitialized()
  {
    return this.name_is_initialized;
  }

  public String getType()
  {
    return this.type;
  }

  public void setType(String type)
  {
    if (((type == null) || (this.type == null) || (type.compareTo(this.type) != 0)) && ((type != null) || (this.type != null) || (!this.type_is_initialized))) {
      this.type = type;
      this.type_is_modified = true;
      this.type_is_initialized = true;
    }
  }

  public boolean isTypeModified()
  {
    return this.type_is_modified;
  }

  public boolean isTypeInitialized()
  {
    return this.type_is_initialized;
  }

  public Integer getLength()
  {
    return this.length;
  }

  public void setLength(Integer length)
  {
    // Integer.compareTo compares numbers, so setting length 80 while 80 is held does nothing, even
    // with a different Integer object.
    if (((length == null) || (this.length == null) || (length.compareTo(this.length) != 0)) && ((length != null) || (this.length != null) || (!this.length_is_initialized))) {
      this.length = length;
      this.length_is_modified = true;
      this.length_is_initialized = true;
    }
  }

  /**
   * Boxes and delegates, so primitive lengths go through the same change test.
   */
  public void setLength(int length)
  {
    setLength(new Integer(length));
  }

  public boolean isLengthModified()
  {
    return this.length_is_modified;
  }

  public boolean isLengthInitialized()
  {
    return this.length_is_initialized;
  }

  public String getFormat()
  {
    return this.format;
  }

  public void setFormat(String format)
  {
    if (((format == null) || (this.format == null) || (format.compareTo(this.format) != 0)) && ((format != null) || (this.format != null) || (!this.format_is_initialized))) {
      this.format = format;
      this.format_is_modified = true;
      this.format_is_initialized = true;
    }
  }

  public boolean isFormatModified()
  {
    return this.format_is_modified;
  }

  public boolean isFormatInitialized()
  {
    return this.format_is_initialized;
  }

  public String getKeyword()
  {
    return this.keyword;
  }

  public void setKeyword(String keyword)
  {
    if (((keyword == null) || (this.keyword == null) || (keyword.compareTo(this.keyword) != 0)) && ((keyword != null) || (this.keyword != null) || (!this.keyword_is_initialized))) {
      this.keyword = keyword;
      this.keyword_is_modified = true;
      this.keyword_is_initialized = true;
    }
  }

  public boolean isKeywordModified()
  {
    return this.keyword_is_modified;
  }

  public boolean isKeywordInitialized()
  {
    return this.keyword_is_initialized;
  }

  public boolean isNew()
  {
    return this._isNew;
  }

  /**
   * Overload that only stores the flag; it affects neither isModified nor the snapshot.
   */
  public void isNew(boolean _isNew)
  {
    this._isNew = _isNew;
  }

  /**
   * True when any of the six modified flags is raised.
   */
  public boolean isModified() {
    return (this.tname_is_modified) || (this.name_is_modified) || (this.type_is_modified) || (this.length_is_modified) || (this.format_is_modified) || (this.keyword_is_modified);
  }

  /**
   * Resets only the modified flags and records the values as stored. Values, initialized flags
   * and _isNew stay.
   */
  public void resetIsModified()
  {
    this.tname_is_modified = false;
    this.name_is_modified = false;
    this.type_is_modified = false;
    this.length_is_modified = false;
    this.format_is_modified = false;
    this.keyword_is_modified = false;
    // Index order is tname, name, type, length, format, keyword, the same order storedKnown uses
    // in the next step.
    this.storedValues = new Object[] { this.tname, this.name, this.type, this.length, this.format, this.keyword };
    this.storedKnown = new boolean[] { this.tname_is_initialized, this.name_is_initialized, this.type_is_initialized,
      this.length_is_initialized, this.format_is_initialized, this.keyword_is_initialized };
  }

  /**
   * Copies all six columns, nulls included, so a column cp never set overwrites a value held here
   * with null. _isNew and the snapshot are not copied.
   */
  public void copy(MetaColumn cp)
  {
    setTname(cp.getTname());
    setName(cp.getName());
    setType(cp.getType());
    setLength(cp.getLength());
    setFormat(cp.getFormat());
    setKeyword(cp.getKeyword());
  }

  public String toString() {
    // One line per column under an [obs_columns] header; set columns show [value], or [null] when
    // set to null, and untouched ones show not initialized.
    return "\n[obs_columns] \n - obs_columns.tname = " + (this.tname_is_initialized ? "[" + (this.tname == null ? null : this.tname.toString()) + "]" : "not initialized") + "\n - obs_columns.name = " + (this.name_is_initialized ? "[" + (this.name == null ? null : this.name.toString()) + "]" : "not initialized") + "\n - obs_columns.type = " + (this.type_is_initialized ? "[" + (this.type == null ? null : this.type.toString()) + "]" : "not initialized") + "\n - obs_columns.length = " + (this.length_is_initialized ? "[" + (this.length == null ? null : this.length.toString()) + "]" : "not initialized") + "\n - obs_columns.format = " + (this.format_is_initialized ? "[" + (this.format == null ? null : this.format.toString()) + "]" : "not initialized") + "\n - obs_columns.keyword = " + (this.keyword_is_initialized ? "[" + (this.keyword == null ? null : this.keyword.toString()) + "]" : "not initialized");
  }
}
