/*
 * Builds a menu screen of eight table rows, each given a click listener in onCreateView. Six rows
 * open activities in this package through an explicit intent. The last two hand a fixed web
 * address to any app that handles ACTION_VIEW. No state is kept between clicks, since each click
 * builds a fresh intent. newInstance is a factory that packs a text argument into the fragment's
 * arguments bundle.
 */
package com.drarador.FifthTab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import com.drarador.R;

public class FifthFragmentLegionThree extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host adds the returned view to the container
		// itself; passing true would attach it twice.
		View view = inflater.inflate(R.layout.fifth_frag_legion_three, container,
				false);
        // The rows are only locals; once the listeners are set, nothing but the view tree refers
        // to them.
        TableRow tableRow1;
        TableRow tableRow2;
        TableRow tableRow3;
        TableRow tableRow4;
        TableRow tableRow5;
        TableRow tableRow6;
        TableRow tableRow7;
        TableRow tableRow8;

        tableRow1 = view.findViewById(R.id.about_row_legionthree);
        tableRow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Explicit intent with the host activity as context; the five rows that follow
                // work the same way and differ only in the target class.
                Intent intent = new Intent(getActivity(), AboutLegionThreeActivity.class);
                startActivity(intent);
            }
        });
        tableRow2 = view.findViewById(R.id.documents_row_legionthree);
        tableRow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DocumentsLegionThreeActivity.class);
                startActivity(intent);
            }
        });

        tableRow3 = view.findViewById(R.id.tutorials_row_legionthree);
        tableRow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TutorialLegionThreeActivity.class);
                startActivity(intent);
            }
        });
        tableRow4 = view.findViewById(R.id.callback_row_legionthree);
        tableRow4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CallBackLegionThreeActivity.class);
                startActivity(intent);
            }
        });
        
        tableRow5 = view.findViewById(R.id.feedback_row_legionthree);
        tableRow5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FeedbackLegionThreeActivity.class);
                startActivity(intent);
            }
        });
        
        tableRow6 = view.findViewById(R.id.contact_row_legionthree);
        tableRow6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ContactLegionThreeActivity.class);
                startActivity(intent);
            }
        });

        // Legal Items
        tableRow7 = view.findViewById(R.id.legal_items_row_legionthree);
        tableRow7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Implicit view intent: the system picks an app that handles the web address, and
                // if none is installed startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/SearchResults.asp?Cat=226"));
                startActivity(intent);
            }
        });

        // Privacy Policy
        tableRow8 = view.findViewById(R.id.privacy_policy_row_legionthree);
        tableRow8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the legal row; the two addresses differ only in the Cat query value.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/SearchResults.asp?Cat=227"));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * The platform restores arguments set here when it recreates the fragment, which constructor
     * parameters would not survive, so the value goes into a Bundle under the key "msg".
     */
    public static FifthFragmentLegionThree newInstance(String text) {

        FifthFragmentLegionThree f = new FifthFragmentLegionThree();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }

}
