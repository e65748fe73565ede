/*
 * Holds one row of obs_tables with two columns, name and instrume, each with a value and with
 * modified and initialized flags that its setter raises only on a real change. resetIsModified
 * clears the modified flags and snapshots both values and their initialized flags into
 * storedValues and storedKnown, index 0 for name and 1 for instrume.
 */
package org.renvivel.oca.data;

public class MetaTable
{
  private String name;
  private boolean name_is_modified = false;
  private boolean name_is_initialized = false;

  private String instrume; 
  private boolean instrume_is_modified = false;
  private boolean instrume_is_initialized = false;
  private boolean _isNew = true;
  /**
   * The values of the columns at the last resetIsModified, when the bean was read or written, and
   * whether each was known then: an update finds its row by them.
   */
  Object[] storedValues;
  boolean[] storedKnown;

  /**
   * Package-private, so instances are made only inside org.renvivel.oca.data.
   */
  MetaTable() {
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

  public String getInstrume()
  {
    return this.instrume; 
  }

  public void setInstrume(String instrume)
  {
    // Same change test as setName: an equal string, or null on a column already null and
    // initialized, is ignored.
    if (((instrume == null) || (this.instrume == null) || (instrume.compareTo(this.instrume) != 0)) && ((instrume != null) || (this.instrume != null) || (!this.instrume_is_initialized))) {
      this.instrume = instrume; 
      this.instrume_is_modified = true;
      this.instrume_is_initialized = true;
    }
  }

  public boolean isInstrumeModified()
  {
    return this.instrume_is_modified;
  }

  public boolean isInstrumeInitialized()
  {
    return this.instrume_is_initialized;
  }

  public boolean isNew()
  {
    return this._isNew;
  }

  public void isNew(boolean _isNew)
  {
    this._isNew = _isNew;
  }

  public boolean isModified() {
    return (this.name_is_modified) || (this.instrume_is_modified);
  }

  public void resetIsModified()
  {
    this.name_is_modified = false;
    this.instrume_is_modified = false;
    this.storedValues = new Object[] { this.name, this.instrume };
    this.storedKnown = new boolean[] { this.name_is_initialized, this.instrume_is_initialized };
  }

  /**
   * Passes cp's values through the setters, so a null from cp replaces a value held here; _isNew
   * is not copied.
   */
  public void copy(MetaTable cp)
  {
    setName(cp.getName());
    setInstrume(cp.getInstrume());
  }

  public String toString() {
    // An initialized column prints in brackets, and an unset one prints as not initialized.
    return "\n[obs_tables] \n - obs_tables.name = " + (this.name_is_initialized ? "[" + (this.name == null ? null : this.name.toString()) + "]" : "not initialized") + "\n - obs_tables.instrume = " + (this.instrume_is_initialized ? "[" + (this.instrume  == null ? null : this.instrume.toString()) + "]" : "not initialized");
  }
}
