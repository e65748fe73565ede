/*
 * Holds one row of the did_parameters table, as its toString labels show, with a value, a modified
 * flag and an initialized flag for each of its thirteen columns. Every setter compares the new
 * value with the one held and raises both flags only on a real change, so isModified reports
 * whether any column changed since the last resetIsModified. resetIsModified clears the modified
 * flags and snapshots values and initialized flags into storedValues and storedKnown. copy pulls
 * every column from another instance through those same setters, and _isNew changes only through
 * isNew(boolean).
 */
package org.renvivel.oca.data;

public class DidParameter
{
  /**
   * Each column below is stored as a triple: its value, a modified flag raised by an effective
   * setter call and cleared by resetIsModified, and an initialized flag that, once raised, nothing
   * in this class clears.
   */
  private Long code;
  private boolean code_is_modified = false;
  private boolean code_is_initialized = false;
  private String parameter;
  private boolean parameter_is_modified = false;
  private boolean parameter_is_initialized = false;
  private String zclass;
  private boolean zclass_is_modified = false;
  private boolean zclass_is_initialized = false;
  private String context;
  private boolean context_is_modified = false;
  private boolean context_is_initialized = false;
  private String type;
  private boolean type_is_modified = false;
  private boolean type_is_initialized = false;
  private String format;
  private boolean format_is_modified = false;
  private boolean format_is_initialized = false;
  private String unit;
  private boolean unit_is_modified = false;
  private boolean unit_is_initialized = false;
  private String comment;
  private boolean comment_is_modified = false;
  private boolean comment_is_initialized = false;
  private String description;
  private boolean description_is_modified = false;
  private boolean description_is_initialized = false;
  private String range;
  private boolean range_is_modified = false;
  private boolean range_is_initialized = false;
  private String defaultValue;
  private boolean defaultValue_is_modified = false;
  private boolean defaultValue_is_initialized = false;
  private Integer mandatory;
  private boolean mandatory_is_modified = false;
  private boolean mandatory_is_initialized = false;
  private Integer zprotected;
  private boolean zprotected_is_modified = false;
  private boolean zprotected_is_initialized = false;
  /**
   * Starts true for every fresh instance; only isNew(boolean) changes it, and neither copy nor
   * resetIsModified touches it.
   */
  private boolean _isNew = true;
  /**
   * The values of the columns at the last resetIsModified, when the bean was read or written, and
   * whether each was known then: an update finds its row by them.
   */
  Object[] storedValues;
  /**
   * Index i here tells whether storedValues[i] had been set; both arrays are null until the first
   * resetIsModified and are replaced by new arrays, not updated, on each later call.
   */
  boolean[] storedKnown;

  /**
   * Package-private, so instances can only be created from within org.renvivel.oca.data.
   */
  DidParameter() {
  }

  public Long getCode()
  {
    return this.code;
  }

  /**
   * The first clause skips a non-null value equal to the held one; the second skips null when the
   * held value is already null and the column initialized. A fresh bean given 5 becomes modified
   * and initialized; after resetIsModified, setting 5 again leaves the modified flag false, while
   * setting 6 or null raises it. Setting null on a fresh bean still marks it initialized, which is
   * how a column explicitly set to null differs from one never touched.
   */
  public void setCode(Long code)
  {
    if (((code == null) || (this.code == null) || (code.compareTo(this.code) != 0)) && ((code != null) || (this.code != null) || (!this.code_is_initialized))) {
      this.code = code;
      this.code_is_modified = true;
      this.code_is_initialized = true;
    }
  }

  /**
   * Boxes the primitive and goes through the object setter, so the same no-change test applies.
   */
  public void setCode(long code)
  {
    setCode(new Long(code));
  }

  public boolean isCodeModified()
  {
    return this.code_is_modified;
  }

  /**
   * True once any effective set has happened, even to null; getCode alone cannot tell an unset
   * column from a null one.
   */
  public boolean isCodeInitialized()
  {
    return this.code_is_initialized;
  }

  public String getParameter()
  {
    return this.parameter;
  }

  public void setParameter(String parameter)
  {
    // String.compareTo is exact and case-sensitive, so "Abc" replacing "abc" counts as a change,
    // while an equal string is ignored.
    if (((parameter == null) || (this.parameter == null) || (parameter.compareTo(this.parameter) != 0)) && ((parameter != null) || (this.parameter != null) || (!this.parameter_is_initialized))) {
      this.parameter = parameter;
      this.parameter_is_modified = true;
      this.parameter_is_initialized = true;
    }
  }

  public boolean isParameterModified()
  {
    return this.parameter_is_modified;
  }

  public boolean isParameterInitialized()
  {
    return this.parameter_is_initialized;
  }

  public String getZclass()
  {
    return this.zclass;
  }

  public void setZclass(String zclass)
  {
    if (((zclass == null) || (this.zclass == null) || (zclass.compareTo(this.zclass) != 0)) && ((zclass != null) || (this.zclass != null) || (!this.zclass_is_initialized))) {
      this.zclass = zclass;
      this.zclass_is_modified = true;
      this.zclass_is_initialized = true;
    }
  }

  public boolean isZclassModified()
  {
    return this.zclass_is_modified;
  }

  public boolean isZclassInitialized()
  {
    return this.zclass_is_initialized;
  }

  public String getContext()
  {
    return this.context;
  }

  public void setContext(String context)
  {
    if (((context == null) || (this.context == null) || (context.compareTo(this.context) != 0)) && ((context != null) || (this.context != null) || (!this.context_is_initialized))) {
      this.context = context;
      this.context_is_modified = true;
      this.context_is_initialized = true;
    }
  }

  public boolean isContextModified()
  {
    return this.context_is_modified;
  }

  public boolean isContextInitialized()
  {
    return this.context_is_initialized;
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

  public String getUnit()
  {
    return this.unit;
  }

  public void setUnit(String unit)
  {
    if (((unit == null) || (this.unit == null) || (unit.compareTo(this.unit) != 0)) && ((unit != null) || (this.unit != null) || (!this.unit_is_initialized))) {
      this.unit = unit;
      this.unit_is_modified = true;
      this.unit_is_initialized = true;
    }
  }

  public boolean isUnitModified()
  {
    return this.unit_is_modified;
  }

  public boolean isUnitInitialized()
  {
    return this.unit_is_initialized;
  }

  public String getComment()
  {
    return this.comment;
  }

  public void setComment(String comment)
  {
    if (((comment == null) || (this.comment == null) || (comment.compareTo(this.comment) != 0)) && ((comment != null) || (this.comment != null) || (!this.comment_is_initialized))) {
      this.comment = comment;
      this.comment_is_modified = true;
      this.comment_is_initialized = true;
    }
  }

  public boolean isCommentModified()
  {
    return this.comment_is_modified;
  }

  public boolean isCommentInitialized()
  {
    return this.comment_is_initialized;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    if (((description == null) || (this.description == null) || (description.compareTo(this.description) != 0)) && ((description != null) || (this.description != null) || (!this.description_is_initialized))) {
      this.description = description;
      this.description_is_modified = true;
      this.description_is_initialized = true;
    }
  }

  public boolean isDescriptionModified()
  {
    return this.description_is_modified;
  }

  public boolean isDescriptionInitialized()
  {
    return this.description_is_initialized;
  }

  public String getRange()
  {
    return this.range;
  }

  public void setRange(String range)
  {
    if (((range == null) || (this.range == null) || (range.compareTo(this.range) != 0)) && ((range != null) || (this.range != null) || (!this.range_is_initialized))) {
      this.range = range;
      this.range_is_modified = true;
      this.range_is_initialized = true;
    }
  }

  public boolean isRangeModified()
  {
    return this.range_is_modified;
  }

  public boolean isRangeInitialized()
  {
    return this.range_is_initialized;
  }

  public String getDefaultValue()
  {
    return this.defaultValue;
  }

  public void setDefaultValue(String defaultValue)
  {
    if (((defaultValue == null) || (this.defaultValue == null) || (defaultValue.compareTo(this.defaultValue) != 0)) && ((defaultValue != null) || (this.defaultValue != null) || (!this.defaultValue_is_initialized))) {
      this.defaultValue = defaultValue;
      this.defaultValue_is_modified = true;
      this.defaultValue_is_initialized = true;
    }
  }

  public boolean isDefaultValueModified()
  {
    return this.defaultValue_is_modified;
  }

  public boolean isDefaultValueInitialized()
  {
    return this.defaultValue_is_initialized;
  }

  public Integer getMandatory()
  {
    return this.mandatory;
  }

  public void setMandatory(Integer mandatory)
  {
    // Integer.compareTo compares numeric values, so a different Integer object holding the same
    // number is not a change and leaves the flags as they were.
    if (((mandatory == null) || (this.mandatory == null) || (mandatory.compareTo(this.mandatory) != 0)) && ((mandatory != null) || (this.mandatory != null) || (!this.mandatory_is_initialized))) {
      this.mandatory = mandatory;
      this.mandatory_is_modified = true;
      this.mandatory_is_initialized = true;
    }
  }

  public void setMandatory(int mandatory)
  {
    setMandatory(new Integer(mandatory));
  }

  public boolean isMandatoryModified()
  {
    return this.mandatory_is_modified;
  }

  public boolean isMandatoryInitialized()
  {
    return this.mandatory_is_initialized;
  }

  public Integer getZprotected()
  {
    return this.zprotected;
  }

  public void setZprotected(Integer zprotected)
  {
    if (((zprotected == null) || (this.zprotected == null) || (zprotected.compareTo(this.zprotected) != 0)) && ((zprotected != null) || (this.zprotected != null) || (!this.zprotected_is_initialized))) {
      this.zprotected = zprotected;
      this.zprotected_is_modified = true;
      this.zprotected_is_initialized = true;
    }
  }

  public void setZprotected(int zprotected)
  {
    setZprotected(new Integer(zprotected));
  }

  public boolean isZprotectedModified()
  {
    return this.zprotected_is_modified;
  }

  public boolean isZprotectedInitialized()
  {
    return this.zprotected_is_initialized;
  }

  /**
   * Reports the flag as last set from outside; no method here derives it from the column flags.
   */
  public boolean isNew()
  {
    return this._isNew;
  }

  /**
   * Setter overload sharing the isNew name; it only stores the flag and marks no column modified.
   */
  public void isNew(boolean _isNew)
  {
    this._isNew = _isNew;
  }

  /**
   * True if at least one of the thirteen column flags is raised; an instance whose setters were
   * all given unchanged values stays false.
   */
  public boolean isModified() {
    return (this.code_is_modified) || (this.parameter_is_modified) || 
      (this.zclass_is_modified) || (this.context_is_modified) || 
      (this.type_is_modified) || (this.format_is_modified) || 
      (this.unit_is_modified) || (this.comment_is_modified) || 
      (this.description_is_modified) || (this.range_is_modified) || 
      (this.defaultValue_is_modified) || (this.mandatory_is_modified) || 
      (this.zprotected_is_modified);
  }

  /**
   * Clears only the modified flags and records the values as stored. Values, initialized flags
   * and _isNew are kept, so toString still shows every column set so far.
   */
  public void resetIsModified() {
    // After these steps isModified returns false until a setter changes some value again.
    this.code_is_modified = false;
    this.parameter_is_modified = false;
    this.zclass_is_modified = false;
    this.context_is_modified = false;
    this.type_is_modified = false;
    this.format_is_modified = false;
    this.unit_is_modified = false;
    this.comment_is_modified = false;
    this.description_is_modified = false;
    this.range_is_modified = false;
    this.defaultValue_is_modified = false;
    this.mandatory_is_modified = false;
    this.zprotected_is_modified = false;
    // The order is fixed: index 0 is code through index 12 for zprotected, following the field
    // declarations, and storedKnown uses the same indexes.
    this.storedValues = new Object[] { this.code, this.parameter, this.zclass, this.context, this.type,
      this.format, this.unit, this.comment, this.description, this.range, this.defaultValue,
      this.mandatory, this.zprotected };
    // Records which columns had ever been set, so a null at storedValues[i] can be read either as
    // a stored null or as a column never given a value.
    this.storedKnown = new boolean[] { this.code_is_initialized, this.parameter_is_initialized,
      this.zclass_is_initialized, this.context_is_initialized, this.type_is_initialized,
      this.format_is_initialized, this.unit_is_initialized, this.comment_is_initialized,
      this.description_is_initialized, this.range_is_initialized, this.defaultValue_is_initialized,
      this.mandatory_is_initialized, this.zprotected_is_initialized };
  }

  /**
   * Every column of cp passes through the setters, including ones cp never initialized, which
   * arrive as null: such a null overwrites a value held here and marks that column modified.
   * Columns already holding the same non-null value stay unmodified. Neither _isNew nor the stored
   * snapshot is copied.
   */
  public void copy(DidParameter cp)
  {
    // The order of these calls does not affect the result, since each setter touches only its own
    // column.
    setCode(cp.getCode());
    setParameter(cp.getParameter());
    setZclass(cp.getZclass());
    setContext(cp.getContext());
    setType(cp.getType());
    setFormat(cp.getFormat());
    setUnit(cp.getUnit());
    setComment(cp.getComment());
    setDescription(cp.getDescription());
    setRange(cp.getRange());
    setDefaultValue(cp.getDefaultValue());
    setMandatory(cp.getMandatory());
    setZprotected(cp.getZprotected());
  }

  /**
   * Lists every column on its own line after a [did_parameters] header: an initialized column
   * shows its value in brackets, with [null] for one set to null, and an untouched one shows not
   * initialized. For a fresh bean given only setCode(7), the first column line reads " -
   * did_parameters.code = [7]" and every other line says not initialized.
   */
  public String toString() {
    return "\n[did_parameters] \n - did_parameters.code = " + (this.code_is_initialized ? "[" + (this.code == null ? null : this.code.toString()) + "]" : "not initialized") + "\n - did_parameters.parameter = " + (this.parameter_is_initialized ? "[" + (this.parameter == null ? null : this.parameter.toString()) + "]" : "not initialized") + "\n - did_parameters.zclass = " + (this.zclass_is_initialized ? "[" + (this.zclass == null ? null : this.zclass.toString()) + "]" : "not initialized") + "\n - did_parameters.context = " + (this.context_is_initialized ? "[" + (this.context == null ? null : this.context.toString()) + "]" : "not initialized") + "\n - did_parameters.type = " + (this.type_is_initialized ? "[" + (this.type == null ? null : this.type.toString()) + "]" : "not initialized") + "\n - did_parameters.format = " + (this.format_is_initialized ? "[" + (this.format == null ? null : this.format.toString()) + "]" : "not initialized") + "\n - did_parameters.unit = " + (this.unit_is_initialized ? "[" + (this.unit == null ? null : this.unit.toString()) + "]" : "not initialized") + "\n - did_parameters.comment = " + (this.comment_is_initialized ? "[" + (this.comment == null ? null : this.comment.toString()) + "]" : "not initialized") + "\n - did_parameters.description = " + (this.description_is_initialized ? "[" + (this.description == null ? null : this.description.toString()) + "]" : "not initialized") + "\n - did_parameters.range = " + (this.range_is_initialized ? "[" + (this.range == null ? null : this.range.toString()) + "]" : "not initialized") + "\n - did_parameters.default_value = " + (this.defaultValue_is_initialized ? "[" + (this.defaultValue == null ? null : this.defaultValue.toString()) + "]" : "not initialized") + "\n - did_parameters.mandatory = " + (this.mandatory_is_initialized ? "[" + (this.mandatory == null ? null : this.mandatory.toString()) + "]" : "not initialized") + "\n - did_parameters.zprotected = " + (this.zprotected_is_initialized ? "[" + (this.zprotected == null ? null : this.zprotected.toString()) + "]" : "not initialized");
  }
}
