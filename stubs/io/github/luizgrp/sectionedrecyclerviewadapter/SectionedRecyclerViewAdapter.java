// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter): an
// adapter laying its sections one after another; each section gives a header row (when it has a
// header layout) followed by its item rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types are (section index) * 2 + (0 for a header, 1 for an item).
    private static final int VIEW_TYPES_PER_SECTION = 2;

    private final Map<String, StatelessSection> sections = new LinkedHashMap<>();

    public String addSection(StatelessSection section) {
        String tag = UUID.randomUUID().toString();
        sections.put(tag, section);
        return tag;
    }

    public void removeAllSections() {
        sections.clear();
    }

    /**
     * Every section is counted and takes only header and item rows here, while the library leaves
     * out sections made invisible and also counts footers and the loading, failed and empty
     * states, which this stub lacks.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        List<StatelessSection> list = new ArrayList<>(sections.values());
        int start = 0;
        for (int i = 0; i < list.size(); i++) {
            StatelessSection section = list.get(i);
            int end = start + section.getSectionItemsTotal();
            if (position < end) {
                boolean header = section.hasHeader() && position == start;
                return i * VIEW_TYPES_PER_SECTION + (header ? 0 : 1);
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each section has just two view types here (header and item); the library reserves more
        // per section for its footer and state views.
        StatelessSection section = new ArrayList<>(sections.values()).get(viewType / VIEW_TYPES_PER_SECTION);
        boolean header = viewType % VIEW_TYPES_PER_SECTION == 0;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (StatelessSection section : sections.values()) {
            int end = start + section.getSectionItemsTotal();
            if (position < end) {
                if (section.hasHeader()) {
                    if (position == start) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    section.onBindItemViewHolder(holder, position - start - 1);
                } else {
                    section.onBindItemViewHolder(holder, position - start);
                }
                return;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
