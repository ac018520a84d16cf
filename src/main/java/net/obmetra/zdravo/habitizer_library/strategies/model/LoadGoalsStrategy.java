package net.obmetra.zdravo.habitizer_library.strategies.model;

import java.util.List;
import java.util.Map;

public interface LoadGoalsStrategy {

  List<Map<String, Object>> load(String categoryKey);

}
