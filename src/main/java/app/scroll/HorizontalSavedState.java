/*
 * Carries a horizontal scroll position alongside the superclass's saved view state. The parcel
 * constructor reads the int right after the superclass data, matching writeToParcel, which writes
 * it after super, so both orders must change together.
 */
package app.scroll;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class HorizontalSavedState extends View.BaseSavedState {
    public static final Creator<HorizontalSavedState> CREATOR = new SavedStateCreator(17);
    public int scrollPosition;

    public HorizontalSavedState(Parcel parcel) {
        super(parcel);
        scrollPosition = parcel.readInt();
    }

    /**
     * Built from a superstate, scrollPosition stays 0 until set.
     */
    public HorizontalSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final String toString() {
        String hexString = Integer.toHexString(System.identityHashCode(this));
        int i = scrollPosition;
        return "HorizontalScrollView.SavedState{" + hexString + " scrollPosition=" + i + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.scrollPosition);
    }
}
