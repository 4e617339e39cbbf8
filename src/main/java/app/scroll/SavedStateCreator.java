/*
 * Lets the platform rebuild a HorizontalSavedState from a Parcel and make arrays of them. Every
 * kind takes the default branch, so kind never changes the result.
 */
package app.scroll;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator by kind: kind 17 (the only kind so far) makes HorizontalSavedState.
 */
public final class SavedStateCreator implements Parcelable.Creator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            default:
                return new HorizontalSavedState(parcel);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            default:
                return new HorizontalSavedState[size];
        }
    }
}
