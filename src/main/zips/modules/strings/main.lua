strings = {}

function strings.trim(s)
  return (s:gsub("^%s+", ""):gsub("%s+$", ""))
end

function strings.split(s, sep)
  local parts = {}
  for part in (s .. sep):gmatch("(.-)" .. sep:gsub("%p", "%%%0")) do
    table.insert(parts, part)
  end
  return parts
end

return strings
